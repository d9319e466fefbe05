/*
 * Gives static entry points for account actions. Login, registration, user check and email-gate
 * unlock each start an async task with an endpoint, a request tag and the caller's values, and the
 * task hands its result to the callback it was given. Logged-in status and logout use only the
 * local login tables through LoginHelper.
 */
package com.ixtalor.healthmarkets.api;

import android.content.Context;

import com.ixtalor.healthmarkets.async.tasks.AsyncEmailGateTask;
import com.ixtalor.healthmarkets.async.tasks.AsyncLoginTask;
import com.ixtalor.healthmarkets.async.tasks.AsyncRegisterTask;
import com.ixtalor.healthmarkets.async.tasks.AsyncUserCheckTask;
import com.ixtalor.healthmarkets.database.helpers.LoginHelper;

public class UserApi {

	/**
	 * Login, register and user check share one endpoint, and only the tag passed with each call
	 * differs.
	 */
	private static final String loginURL = "https://api.example/alogin65/index.php";
	private static final String registerURL = "https://api.example/alogin65/index.php";
	private static final String userCheckURL = "https://api.example/alogin65/index.php";
	private static final String emailGateUrl = "https://api.example/v7/cont.sec.add.php";
	private static final String login_tag = "login";
	private static final String register_tag = "devicereg";
	private static final String user_check_tag = "usercheck";
	private static final String email_gate_tag = "addemail";

	public UserApi() {
	}

	public static void loginUser(String email, String password, LoginCallback callback) {
		AsyncLoginTask asyncLoginTask = new AsyncLoginTask(callback);
		// The task receives the endpoint first and the tag second, followed by the user's values
		// in this order.
		asyncLoginTask.execute(loginURL, login_tag, email, password);
	}

	public static void registerUser(String name, String email, String password, RegisterCallback registerCallback) {
		AsyncRegisterTask asyncRegisterTask = new AsyncRegisterTask(registerCallback);
		asyncRegisterTask.execute(registerURL, register_tag, name, email, password);
	}

	public static void userCheck(String uid, UserCheckCallback userCheckCallback) {
		AsyncUserCheckTask asyncUserCheckTask = new AsyncUserCheckTask(userCheckCallback);
		asyncUserCheckTask.execute(userCheckURL, user_check_tag, uid);
	}

	/**
	 * Any row in the local login table counts as logged in, and an empty table means logged out.
	 */
	public static boolean isUserLoggedIn(Context context) {
		LoginHelper loginHelper = LoginHelper.getInstance(context);
		int count = loginHelper.getRowCount();
		return count > 0;
	}

	/**
	 * Clears the local login tables and returns true unconditionally.
	 */
	public static boolean logoutUser(Context context) {
		LoginHelper loginHelper = LoginHelper.getInstance(context);
		loginHelper.resetTables();
		return true;
	}

	public static void unlockEmailGate(String email, String ticker, String id, EmailGateCallback emailGateCallback) {
		AsyncEmailGateTask asyncEmailGateTask = new AsyncEmailGateTask(emailGateCallback);
		// The ticker and id follow the email in the task arguments.
		asyncEmailGateTask.execute(emailGateUrl, email_gate_tag, email, ticker, id);
	}
}
