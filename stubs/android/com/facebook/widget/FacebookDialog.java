// Stands in for Facebook's SDK: the native share dialogs, of which callers use only the result types.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {
	private FacebookDialog() {
	}

	public static class PendingCall {
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}
}
