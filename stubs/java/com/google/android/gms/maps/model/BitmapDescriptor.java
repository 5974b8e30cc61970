// Stand-in for the Google Maps Android API, written for this project, with only the members the app calls.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker icon: a bitmap (may be null) or a drawable resource. */
public final class BitmapDescriptor {
	private Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	/** Stand-in plumbing for the map view: the icon's bitmap, or null. */
	public Bitmap getBitmap(Context context) {
		if (bitmap == null && resId != 0 && context != null) {
			try {
				bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			} catch (RuntimeException e) {
				return null;
			}
		}
		return bitmap != null && bitmap.isRecycled() ? null : bitmap;
	}
}
