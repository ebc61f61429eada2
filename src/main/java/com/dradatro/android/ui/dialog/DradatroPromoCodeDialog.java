/*
 * Pressing OK reads the code from the dialog's text field and hands it to the web service along
 * with a listener. Whichever callback the listener gets, success or error, ends in tell, which
 * shows one short toast.
 */
package com.dradatro.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

/**
 * Asks for a promo code and redeems it on the app server; a toast tells the answer.
 */
public class DradatroPromoCodeDialog extends AlertDialog
{
	private final EditText promoCode;

	public DradatroPromoCodeDialog(final Context context)
	{
		super(context);
		setTitle(R.string.settings_promo_code);
		// The field is the dialog's only view; its text is read only when OK is pressed.
		promoCode = new EditText(context);
		setView(promoCode);
		// A null listener leaves Cancel only dismissing the dialog.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Trimming drops surrounding spaces; an empty field is still sent as an empty
				// code.
				Webservice.redeemPromoCode(DradatroWebserviceDataWrapper.getRedeemPromoCodeHelper(promoCode.getText().toString().trim()), true, new NetworkListener()
				{
					@Override
					public void onSuccess(int status, Object result)
					{
						tell(context, R.string.settings_promo_code_redeemed);
					}

					// Any code other than 1, 2 or 3, e.g. 0, falls through to the network error
					// message.
					@Override
					public void onError(int code, Exception e, String body)
					{
						// the server's status codes: 1 unknown, 2 used, 3 expired
						tell(context, code == 1 ? R.string.settings_promo_code_unknown : code == 2 ? R.string.settings_promo_code_used
								: code == 3 ? R.string.settings_promo_code_expired : R.string.network_error);
					}
				});
			}
		});
	}

	private static void tell(final Context context, final int messageId)
	{
		// Posting to the main looper lets the toast be shown from whichever thread calls the
		// listener.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
