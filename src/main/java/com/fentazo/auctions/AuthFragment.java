/*
 * Runs account requests through AuctionsApi on the application's Volley queue and reports the
 * results to the owning activity through Listener: Facebook sign-in, e-mail and Facebook
 * registration, password change and password reset. Only one request runs at a time, because each
 * public method starts one only while mRequestInFlight is null, and both callbacks of that request
 * clear it again. Successful responses update the AuthController singleton before the activity is
 * told. The fragment is retained across activity re-creation, and every request method needs
 * mAuctionsApi, which is only created in onActivityCreated.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.ErrorMessage;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.FacebookWrapper;

public class AuthFragment extends Fragment {

	public static final String TAG = AuthFragment.class.getSimpleName();

	/**
	 * Holds the single running request and acts as the guard: while it is non-null, a new call to
	 * any request method is silently ignored.
	 */
	private Request<?> mRequestInFlight;
	private AuctionsApi mAuctionsApi;

	//interface
	private Listener mListener;
	public interface Listener {
		public void onRegistrationSuccess(String firstName);
		public void onAuthError(Throwable e);
		public void onAuthSuccess(AuthController controller);
		public void onResetPasswordSuccess();
		public void onResetPasswordError(Throwable e);
		public void onChangePasswordSuccess();
		public void onChangePasswordError(Throwable e);
		public void onVolleyError(Throwable e);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mRequestInFlight and mAuctionsApi across activity
		// re-creation, so a pending request's callbacks still reach this object.
		this.setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The owner activity must implement Listener, otherwise attaching fails at once.
		if (!(activity instanceof Listener)) {
			throw new IllegalStateException("Owner Activity must implement AuthFragment Listener");
		}
		mListener = (Listener)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Callbacks that arrive while no activity is attached still update AuthController and
		// clear the in-flight request, but notify nobody.
		mListener = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created only once; because the instance is retained, a re-created activity reuses the
		// same api object.
		if (mAuctionsApi == null) {
			mAuctionsApi = new AuctionsApi(getRequestQueue());
		}
	}

	 /**
	  * Needs an attached activity whose application is a BaseApplication, which owns the shared
	  * request queue.
	  */
	 protected BaseApplication getBaseApplication() {
	        return (BaseApplication) getActivity().getApplication();
	    }

	    protected RequestQueue getRequestQueue() {
	        return getBaseApplication().getRequestQueue();
	    }

	public void loginUser(String facebookToken) {
		if (mRequestInFlight == null) {
			mRequestInFlight = mAuctionsApi.postFacebookSSO(facebookToken, new Response.Listener<AuthObject>() {
				@Override
				public void onResponse(AuthObject obj) {
					// On success, null is passed to saveFacebookAccount before the token is
					// stored, and onAuthSuccess fires even when the response body is null.
					AuthController.getInstance().saveFacebookAccount(null);
					if (obj != null) {
						AuthController.getInstance().setAuthToken(obj.access_token, obj.expires_in);
					}
					mRequestInFlight = null;
					if (mListener != null) {
						mListener.onAuthSuccess(AuthController.getInstance());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.i(TAG, "volleyError=" + volleyError);
					mRequestInFlight = null;
					if (mListener != null) {
						// Only the cause wrapped inside the Volley error is handed on, not the
						// VolleyError itself.
						mListener.onAuthError(volleyError.getCause());
					}
				}
			});
		}
	}
	
	public void registerUser(final String email, final String password, final String firstName, final String lastName, final String phonenumber){
		if (mRequestInFlight == null) {
			mRequestInFlight = mAuctionsApi.postRegister(email, password, firstName,
					lastName, phonenumber, new Response.Listener<AuthObject>() {

	                @Override
	                public void onResponse(AuthObject obj) {
	                    //success
	                    AuthController.getInstance().saveCredentials(email, password);
	                    if (obj != null) {
	                        AuthController.getInstance().setAuthToken(obj.access_token, obj.expires_in);
	                    }
	                    mRequestInFlight = null;
	                    if (mListener != null) {
	                        mListener.onRegistrationSuccess(firstName);
	                    }
	                }
	            }, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "volleyError=" + volleyError);
						mRequestInFlight = null;
						onVolleyError(volleyError);
					}
				});
		}
	}

	public void registerFacebookUser(String token, final String email, final String firstName, final String lastName, String phonenumber) {
        if (mRequestInFlight == null) {
            mRequestInFlight = mAuctionsApi.postRegisterFacebookUser(email, token, firstName,
                    lastName, phonenumber, new Response.Listener<AuthObject>() {

                @Override
                public void onResponse(AuthObject obj) {
                    AuthController.getInstance().saveFacebookAccount(null);
                    if (obj != null) {
                        AuthController.getInstance().setAuthToken(obj.access_token, obj.expires_in);
                    }
                    mRequestInFlight = null;
                    if (mListener != null) {
                        mListener.onRegistrationSuccess(firstName);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.i(TAG, "volleyError=" + volleyError);
                    // A failed Facebook registration also logs out of Facebook before the error is
                    // reported.
                    FacebookWrapper.logout();
                    mRequestInFlight = null;
                    onVolleyError(volleyError);
                }
            });
        }
    }
	
	public void changePassword(final String email, final String password, final String newPassword) {
		if (mRequestInFlight == null) {
			mRequestInFlight = mAuctionsApi.postChangePassword(email, password, newPassword, new Response.Listener<GenericServerResponse>() {
				@Override
				public void onResponse(GenericServerResponse changePasswordResponse) {
					Log.d(TAG, "changePasswordResponse=" + changePasswordResponse);
					// A response can arrive through the success callback and still carry a server
					// error, so hasError picks between the success and error paths.
					if (!changePasswordResponse.hasError()) {
						//success
						AuthController.getInstance().saveCredentials(email, newPassword);
						if (mListener != null) {
							mListener.onChangePasswordSuccess();
						}
					} else {
						//failure
						if (mListener != null) {
							mListener.onChangePasswordError(ServerException.createInstance(changePasswordResponse.error));
						}
					}
					// The guard is cleared only after the listener returns, so a request started
					// from within either password-change callback is ignored.
					mRequestInFlight = null;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.i(TAG, "volleyError=" + volleyError);
					mRequestInFlight = null;
					onVolleyError(volleyError);
				}
			});
		}
	}

	public void resetPassword(final String email) {
		if (mRequestInFlight == null) {
			mRequestInFlight = mAuctionsApi.postResetPassword(email, new Response.Listener<GenericServerResponse>() {
				@Override
				public void onResponse(GenericServerResponse resetProfileResponce) {
					Log.d(TAG, "resetProfileResponce=" + resetProfileResponce);
					if (!resetProfileResponce.hasError()) {
						//success
						if (mListener != null) {
							mListener.onResetPasswordSuccess();
						}
					} else {
						//failure
						if (mListener != null) {
							mListener.onResetPasswordError(ServerException.createInstance(resetProfileResponce.error));
						}
					}
					// As in changePassword, the guard stays set while the listener runs, so a
					// request started inside onResetPasswordSuccess or onResetPasswordError is
					// dropped.
					mRequestInFlight = null;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.i(TAG, "volleyError=" + volleyError);
					mRequestInFlight = null;
					onVolleyError(volleyError);
				}
			});
		}
	}


	/**
	 * Shared error path for registration and the password calls; it passes the Volley error's
	 * cause on, and reports nothing when no activity is attached.
	 */
	private void onVolleyError(VolleyError volleyError){
    	if(mListener != null){
    		ErrorMessage msg = new ErrorMessage();
    		msg.message = volleyError.getCause().getMessage();
    		mListener.onVolleyError(volleyError.getCause());
    	}
    }

}
