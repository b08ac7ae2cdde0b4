package com.dorvofen.core;

import android.content.Context;

/**
 * Single concrete implementation of {@link CoreSessionImp}
 * 
 * 
 */
public final class PwCoreSession extends CoreSessionImp {

	private static PwCoreSession mInstance;

	protected PwCoreSession() {
		// Use getInstance() to obtain the shared instance
	}

	/**
	 * Get an instance of the {@link PwCoreSession}
	 * 
	 * @return Instance of the {@link PwCoreSession}
	 */
	public static PwCoreSession getInstance() {
		// Created on the first call; every later call returns that same object.
		if (mInstance == null) {
			mInstance = new PwCoreSession();
		}
		return mInstance;
	}

	// Allow public access to important methods

	@Override
	public String getApplicationId() {
		return super.getApplicationId();
	}

	@Override
	public String getSignatureKey() {
		return super.getSignatureKey();
	}

	@Override
	public String getSessionId(Context context) {
		return super.getSessionId(context);
	}

	@Override
	public SessionData getSessionData() {
		return super.getSessionData();
	}

	public void installModules(CoreModule... modules) {
		// Passes this session as the target, so modules always go to the shared instance.
		super.installModules(this, modules);
	}

	public final void registerKeys(Context context) {
		super.registerKeys(this, context);
	}

	/**
	 * Takes all four keys explicitly, unlike the overload that takes only a context.
	 */
	public final void registerKeys(Context context, String applicationId, String accessKey, String signatureKey, String encryptionKey) {
		super.registerKeys(this, context, applicationId, accessKey, signatureKey, encryptionKey);
	}
}
