// Stands in for Facebook's SDK: the web dialogs for app requests and feed posts, as a plain Dialog
// with the page's fields and buttons (button1 sends or shares, button2 cancels).
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Shows plain Android views instead of the SDK's web page, so nothing reaches Facebook: the ids
 * returned come from a local counter seeded with the clock, not from Facebook's server.
 */
public class WebDialog extends Dialog {
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	private final OnCompleteListener listener;
	private final LinearLayout page;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, String title, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
		setTitle(title);
		page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		setContentView(page);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("the user cancelled the dialog"));
			}
		});
	}

	private void complete(Bundle values, FacebookException error) {
		dismiss();
		if (listener != null)
			listener.onComplete(values, error);
	}

	private void addText(String text) {
		if (text != null) {
			TextView view = new TextView(getContext());
			view.setText(text);
			page.addView(view);
		}
	}

	/** The page's action button completes with the values made by done; its Cancel button cancels. */
	private void addButtons(String action, final Values done) {
		Button ok = new Button(getContext());
		ok.setId(android.R.id.button1);
		ok.setText(action);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				done.fill(values);
				complete(values, null);
			}
		});
		Button cancel = new Button(getContext());
		cancel.setId(android.R.id.button2);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		page.addView(ok);
		page.addView(cancel);
	}

	private static String newId() {
		return String.valueOf(lastId.incrementAndGet());
	}

	private interface Values {
		void fill(Bundle values);
	}

	abstract static class Builder<B extends Builder<B>> {
		final Context context;
		final Bundle params;
		OnCompleteListener listener;

		/**
		 * The session is ignored in this stub; the SDK's builder takes the app id and access token
		 * from it.
		 */
		Builder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params == null ? new Bundle() : params;
		}

		@SuppressWarnings("unchecked")
		public B setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (B) this;
		}

		public abstract WebDialog build();
	}

	/** The requests page: a message, a field for the friends' ids (comma-separated), Send and Cancel. */
	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params);
		}

		@Override
		public WebDialog build() {
			WebDialog dialog = new WebDialog(context, "Send requests", listener);
			dialog.addText(params.getString("message"));
			final EditText to = new EditText(context);
			to.setId(android.R.id.edit);
			to.setHint("Friends' ids, separated by commas");
			dialog.page.addView(to);
			dialog.addButtons("Send", new Values() {
				@Override
				public void fill(Bundle values) {
					values.putString("request", newId());
					int i = 0;
					// Ids are typed here, comma-separated, in place of the SDK's friend picker;
					// blanks are skipped, so "a,,b" gives to[0]=a and to[1]=b.
					for (String id : to.getText().toString().split(",")) {
						if (!id.trim().isEmpty())
							values.putString("to[" + i++ + "]", id.trim());
					}
				}
			});
			return dialog;
		}
	}

	/** The feed page: the post's name, caption, description and link, Share and Cancel. */
	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params);
		}

		@Override
		public WebDialog build() {
			WebDialog dialog = new WebDialog(context, "Share", listener);
			for (String key : new String[] { "name", "caption", "description", "link" })
				dialog.addText(params.getString(key));
			dialog.addButtons("Share", new Values() {
				@Override
				public void fill(Bundle values) {
					values.putString("post_id", newId());
				}
			});
			return dialog;
		}
	}
}
