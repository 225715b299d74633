/*
 * Stand-in for the image library's image view, written for this app from its callers: it
 * shows the image its controller names, a "res:///<id>" resource or any other URI (http(s)
 * images are read off the main thread).
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private DraweeController controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraweeController getController() {
		return controller;
	}

	public void setController(final DraweeController controller) {
		this.controller = controller;
		if ("res".equals(controller.uri.getScheme())) {
			setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
		} else if (controller.uri.getScheme() != null && controller.uri.getScheme().startsWith("http")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream in = new URL(controller.uri.toString()).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						post(new Runnable() {
							@Override
							public void run() {
								if (SimpleDraweeView.this.controller == controller) {
									setImageBitmap(bitmap);
								}
							}
						});
					} catch (Exception ex) {
						android.util.Log.e("SimpleDraweeView", "cannot load " + controller.uri, ex);
					}
				}
			}).start();
		} else {
			setImageURI(controller.uri);
		}
	}
}
