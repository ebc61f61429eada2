package com.dradatro.android.net;

import java.util.Date;

import android.content.Context;

import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunRequest;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.settings.PrivacySettings;
import at.dradatro.server.comm.resources.data.sportsession.SyncListRequest;
import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.webservice.WebserviceHelper;

/**
 * Builds the Webservice helpers of this app's screens and jobs (session history sync, settings,
 * promo codes, story-run purchase); the login helpers are WebserviceDataWrapper's.
 */
public class DradatroWebserviceDataWrapper extends WebserviceDataWrapper
{
	/**
	 * The user's sessions started between from and to (ms).
	 */
	public static WebserviceHelper<SyncListRequest, SyncListResponse> createSyncListHelper(long from, long to, Context context)
	{
		SyncListRequest request = new SyncListRequest();
		request.setFrom(from);
		request.setTo(to);
		return new RequestHelper<SyncListRequest, SyncListResponse>(request);
	}

	/**
	 * Takes the details of each session of a history sync.
	 */
	public static WebserviceHelper<RunSessionDetailRequest, RunSessionDetailResponse> createSessionDetailsHelper(Context context)
	{
		return new RequestHelper<RunSessionDetailRequest, RunSessionDetailResponse>(new RunSessionDetailRequest());
	}

	public static WebserviceHelper<UserData, Void> getUserUpdateHelper(User user)
	{
		return createUpdateUserRequest(user);
	}

	public static WebserviceHelper<PrivacySettings, Void> getPrivacySettingsHelper(boolean allowStatistics)
	{
		PrivacySettings request = new PrivacySettings();
		request.setAllowStatistics(allowStatistics);
		return new RequestHelper<PrivacySettings, Void>(request);
	}

	public static WebserviceHelper<RedeemPromoCodeRequest, RedeemPromoCodeResponse> getRedeemPromoCodeHelper(String promoCode)
	{
		RedeemPromoCodeRequest request = new RedeemPromoCodeRequest();
		request.setPromoCode(promoCode);
		return new RequestHelper<RedeemPromoCodeRequest, RedeemPromoCodeResponse>(request);
	}

	/**
	 * purchaseData is the store's purchase record, Base64-encoded.
	 */
	public static WebserviceHelper<PurchaseStoryRunRequest, PurchaseStoryRunResponse> getPurchaseStoryRunRequest(String storyRunKey, String purchaseData, String currency,
			float price, Date purchaseTime)
	{
		PurchaseStoryRunRequest request = new PurchaseStoryRunRequest();
		request.setStoryRunKey(storyRunKey);
		request.setPurchaseData(purchaseData);
		request.setCurrency(currency);
		request.setPrice(price);
		request.setPurchaseTime(purchaseTime.getTime());
		return new RequestHelper<PurchaseStoryRunRequest, PurchaseStoryRunResponse>(request);
	}
}
