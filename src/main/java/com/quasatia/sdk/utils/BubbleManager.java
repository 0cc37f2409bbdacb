package com.quasatia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.quasatia.sdk.PressageActivity;
import com.quasatia.sdk.QuasatiaConfig;
import com.quasatia.sdk.service.QuasatiaService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * The overlay UI of a pressage: the chat head (bubble) that floats over other apps, and the message
 * view, shown either as an overlay window or inside {@link PressageActivity}.
 */
public class BubbleManager {

	/**
	 * The chat head currently on screen, or null.
	 */
	public static View chatHead;

	/**
	 * The message view currently shown as an overlay window, or null.
	 */
	private static View pressageView;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static final long TRANSITION_MS = 2000;

	// ---- chat head ----

	/**
	 * Shows the chat head for a pressage on top of other apps; a tap opens the pressage through
	 * {@link QuasatiaService#ACTION_SHOW}. Any previous chat head is removed first.
	 */
	public static void showBubble(final Context context, final Pressage pressage, boolean animate) {
		removeBubble(context);

		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final ImageView head = new ImageView(context);
		head.setScaleType(ImageView.ScaleType.FIT_CENTER);

		File animFile = new File(QuasatiaConfig.getChannelCachePath(context, PressageManager.getGroupId(context, pressage)), "fade_anim.gif");
		if (animate && animFile.exists()) {
			// the channel animation is played once when the chat head appears
			showImageFile(context, head, animFile, 1);
		} else {
			setBubbleImage(context, head, pressage);
			if (animate) {
				fadeIn(head);
			}
		}

		int size = dp(context, 64);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
				OverlayUtils.getOverlayType(context, false),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP | Gravity.START;
		lp.x = 0;
		lp.y = dp(context, 100);

		head.setOnTouchListener(new View.OnTouchListener() {
			private int startX, startY;
			private float touchX, touchY;
			private boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = lp.x;
						startY = lp.y;
						touchX = event.getRawX();
						touchY = event.getRawY();
						moved = false;
						return true;
					case MotionEvent.ACTION_MOVE:
						int dx = (int) (event.getRawX() - touchX);
						int dy = (int) (event.getRawY() - touchY);
						if (Math.abs(dx) > dp(v.getContext(), 8) || Math.abs(dy) > dp(v.getContext(), 8)) {
							moved = true;
						}
						if (moved) {
							lp.x = startX + dx;
							lp.y = startY + dy;
							try {
								wm.updateViewLayout(v, lp);
							} catch (Exception e) {
								Logger.error("chatHead move", e);
							}
						}
						return true;
					case MotionEvent.ACTION_UP:
						if (!moved) {
							v.performClick();
						}
						return true;
				}
				return false;
			}
		});
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QuasatiaService.class);
				intent.setAction(QuasatiaService.ACTION_SHOW);
				intent.putExtra("pressage", pressage);
				intent.putExtra("fromChatHead", true);
				context.startService(intent);
			}
		});

		wm.addView(head, lp);
		chatHead = head;
	}

	/**
	 * Removes the chat head, if one is shown.
	 */
	public static void removeBubble(Context context) {
		View head = chatHead;
		chatHead = null;
		if (head == null) {
			return;
		}
		try {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(head);
		} catch (Exception e) {
			Logger.error("removeBubble", e);
		}
	}

	// ---- message view ----

	/**
	 * Shows the pressage at once as an overlay window. Without the overlay permission it is opened
	 * in {@link PressageActivity} instead.
	 */
	public static void show(final Context context, final Pressage pressage, boolean playTransition) {
		if (!OverlayUtils.canDrawOverlays(context)) {
			Intent intent = new Intent(context, PressageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("pressage", pressage);
			context.startActivity(intent);
			return;
		}

		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (pressageView != null) {
			try {
				wm.removeView(pressageView);
			} catch (Exception e) {
				Logger.error("show", e);
			}
			pressageView = null;
		}

		pressageView = buildPressageView(context, pressage, true, playTransition, new ViewManager() {
			@Override
			public void addView(View view, ViewGroup.LayoutParams params) {
				wm.addView(view, params);
			}

			@Override
			public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
				wm.updateViewLayout(view, params);
			}

			@Override
			public void removeView(View view) {
				wm.removeView(view);
				if (pressageView == view) {
					pressageView = null;
				}
			}
		}, null);
	}

	/**
	 * Builds the message view of a pressage and adds it to the given view manager; its close
	 * button removes it from there again. overlay selects window (overlay) layout parameters,
	 * playTransition plays the channel transition first. historyEntry is set when the pressage is
	 * opened again from the history.
	 */
	public static void showPressage(Activity activity, Pressage pressage, boolean overlay, boolean playTransition,
			ViewManager viewManager, HistoryEntry historyEntry) {
		buildPressageView(activity, pressage, overlay, playTransition, viewManager, historyEntry);
	}

	private static View buildPressageView(final Context context, final Pressage pressage, boolean overlay,
			boolean playTransition, final ViewManager viewManager, HistoryEntry historyEntry) {

		final FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0x99000000);

		final LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setBackgroundColor(Color.WHITE);
		int pad = dp(context, 12);
		card.setPadding(pad, pad, pad, pad);
		FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		cardLp.setMargins(pad, pad, pad, pad);
		root.addView(card, cardLp);

		String groupDir = QuasatiaConfig.getChannelCachePath(context, PressageManager.getGroupId(context, pressage));

		// header: channel logo and sender
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		File logoFile = brandLogoFile(groupDir, pressage);
		if (logoFile != null) {
			ImageView logo = new ImageView(context);
			showImageFile(context, logo, logoFile, GifDrawable.LOOP_FOREVER);
			header.addView(logo, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
		}
		TextView sender = new TextView(context);
		sender.setText(senderTitle(context, pressage));
		sender.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		sender.setPadding(pad, 0, 0, 0);
		header.addView(sender, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		Button close = new Button(context);
		close.setText("\u2715");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewManager.removeView(root);
			}
		});
		header.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		card.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// content
		if (pressage.url != null) {
			WebView web = new WebView(context);
			web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					openLink(context, url);
					return true;
				}
			});
			web.loadUrl(resolveHtmlUrl(context, pressage.url));
			card.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 360)));
		} else {
			final FrameLayout content = new FrameLayout(context);
			ImageView image = new ImageView(context);
			image.setAdjustViewBounds(true);
			if (pressage.logoFilePath != null) {
				showImageFile(context, image, new File(pressage.logoFilePath), GifDrawable.LOOP_FOREVER);
			} else if (pressage.data != null && pressage.data.length > 0) {
				Bitmap bitmap = showImageBytes(context, image, pressage.data, GifDrawable.LOOP_FOREVER);
				if (historyEntry == null && bitmap != null) {
					saveThumb(context, pressage.uuid, bitmap);
				}
			}
			content.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			if (pressage.text != null) {
				final TextView text = new TextView(context);
				text.setText(pressage.text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				text.setGravity(Gravity.CENTER);
				text.setShadowLayer(4, 0, 0, Color.BLACK);
				text.setTextColor(pressage.data != null && pressage.data.length > 0 ? Color.WHITE : Color.BLACK);
				content.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// pos is the text's place as a fraction of the content height
				content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
						float y = pressage.pos * (b - t);
						text.setY(Math.max(0, Math.min(y, (b - t) - text.getHeight())));
					}
				});
			}
			card.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (pressage.extra_text != null) {
			TextView extra = new TextView(context);
			extra.setText(pressage.extra_text);
			extra.setPadding(0, pad, 0, 0);
			card.addView(extra, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// banner, loaded in the background
		if (pressage.bannerUrl != null) {
			final ImageView banner = new ImageView(context);
			banner.setAdjustViewBounds(true);
			if (pressage.bannerLink != null) {
				banner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLink(context, pressage.bannerLink);
					}
				});
			}
			card.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final byte[] bytes = HttpUtils.downloadBytes(pressage.bannerUrl);
						handler.post(new Runnable() {
							@Override
							public void run() {
								showImageBytes(context, banner, bytes, GifDrawable.LOOP_FOREVER);
							}
						});
					} catch (Exception e) {
						Logger.error("banner", e);
					}
				}
			}).start();
		}

		// transition, played once before the message
		File transitionFile = pressage.transitionName == null ? null : new File(groupDir, "trans_" + pressage.transitionName);
		if (playTransition && transitionFile != null && transitionFile.exists()) {
			final ImageView transition = new ImageView(context);
			showImageFile(context, transition, transitionFile, 1);
			root.addView(transition, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			card.setVisibility(View.INVISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					root.removeView(transition);
					card.setVisibility(View.VISIBLE);
					fadeIn(card);
				}
			}, TRANSITION_MS);
		}

		ViewGroup.LayoutParams lp;
		if (overlay) {
			lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
					OverlayUtils.getOverlayType(context, true),
					WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					PixelFormat.TRANSLUCENT);
		} else {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		viewManager.addView(root, lp);
		return root;
	}

	// ---- helpers ----

	private static String senderTitle(Context context, Pressage pressage) {
		if (pressage.senderNumber != null && pressage.senderNumber.length() > 0) {
			String contactName = ContactLookup.getContactDisplayName(context, pressage.senderNumber);
			return contactName.length() > 0 ? contactName : pressage.senderNumber;
		}
		if (pressage.name != null) {
			return pressage.name;
		}
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	/**
	 * The pressage's own brand logo, else the channel logo; null when neither is cached.
	 */
	private static File brandLogoFile(String groupDir, Pressage pressage) {
		if (pressage.logoName != null) {
			File logo = new File(groupDir, pressage.logoName);
			if (logo.isFile()) {
				return logo;
			}
		}
		File channelLogo = new File(groupDir, "logo.jpg");
		return channelLogo.isFile() ? channelLogo : null;
	}

	private static void setBubbleImage(Context context, ImageView head, Pressage pressage) {
		File logo = brandLogoFile(QuasatiaConfig.getChannelCachePath(context, PressageManager.getGroupId(context, pressage)), pressage);
		if (logo != null) {
			showImageFile(context, head, logo, GifDrawable.LOOP_FOREVER);
		} else {
			head.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
		}
	}

	/**
	 * Local html template or page names are looked up in the synced folders; anything else is
	 * loaded as given.
	 */
	private static String resolveHtmlUrl(Context context, String url) {
		if (url.contains("://")) {
			return url;
		}
		File template = new File(QuasatiaConfig.getHtmlTemplatesDir(context), url);
		if (template.exists()) {
			return Uri.fromFile(template).toString();
		}
		File page = new File(QuasatiaConfig.getPagesDir(context), url);
		if (page.exists()) {
			return Uri.fromFile(page).toString();
		}
		return url;
	}

	/**
	 * A link whose "action" query value names a registered in-app action starts that class with
	 * the query values as extras; other links open in the browser.
	 */
	private static void openLink(Context context, String url) {
		try {
			Map<String, String> query = QueryParser.parseQuery(url);
			Class<?> target = query.containsKey("action") ? PressageManager.getInstance().getRegisteredClasses().get(query.get("action")) : null;
			Intent intent;
			if (target != null) {
				intent = new Intent(context, target);
				for (Map.Entry<String, String> entry : query.entrySet()) {
					intent.putExtra(entry.getKey(), entry.getValue());
				}
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error("openLink", e);
		}
	}

	private static void showImageFile(Context context, ImageView view, File file, int loopCount) {
		try {
			FileInputStream in = new FileInputStream(file);
			showImageBytes(context, view, StreamUtils.readAllBytes(in), loopCount);
		} catch (IOException e) {
			Logger.error("showImageFile", e);
		}
	}

	/**
	 * Shows an image or GIF (played loopCount times) and returns its first frame.
	 */
	private static Bitmap showImageBytes(Context context, ImageView view, byte[] bytes, int loopCount) {
		Bitmap bitmap = BitmapUtils.getInstance().decodeBitmap(bytes);
		Drawable drawable = null;
		if (isGif(bytes)) {
			Point size = GifSizeReader.readGifSize(new ByteArrayInputStream(bytes));
			if (size != null) {
				view.setMinimumWidth(dp(context, size.x) / 2);
				view.setMinimumHeight(dp(context, size.y) / 2);
			}
			drawable = decodeAnimated(bytes, loopCount);
		}
		if (drawable == null && bitmap != null) {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		}
		if (drawable != null) {
			new GifImageTarget(view, loopCount).applyDrawable(drawable);
		}
		return bitmap;
	}

	private static Drawable decodeAnimated(byte[] bytes, int loopCount) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return null;
		}
		try {
			Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
			if (drawable instanceof AnimatedImageDrawable) {
				AnimatedImageDrawable animated = (AnimatedImageDrawable) drawable;
				animated.setRepeatCount(loopCount == GifDrawable.LOOP_FOREVER ? AnimatedImageDrawable.REPEAT_INFINITE : Math.max(0, loopCount - 1));
				animated.start();
			}
			return drawable;
		} catch (Throwable e) {
			Logger.error("decodeAnimated", e);
			return null;
		}
	}

	private static boolean isGif(byte[] bytes) {
		return bytes.length > 6 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F';
	}

	/**
	 * Keeps a small JPEG of the shown image as the history thumb.
	 */
	private static void saveThumb(final Context context, final String id, final Bitmap bitmap) {
		if (id == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				float scale = Math.min(1f, 128f / Math.max(1, Math.max(w, h)));
				Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
				byte[] jpeg = BitmapUtils.getInstance().compressToJpeg(thumb, 70);
				if (jpeg != null) {
					HistoryDb.getInstance().updateThumb(context, id, jpeg);
				}
				if (thumb != bitmap) {
					BitmapUtils.getInstance().recycleBitmap(thumb);
				}
			}
		}).start();
	}

	private static void fadeIn(final View view) {
		AlphaHelper.setViewAlpha(view, 0f);
		for (int i = 1; i <= 10; i++) {
			final float alpha = i / 10f;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AlphaHelper.setViewAlpha(view, alpha);
				}
			}, i * 30L);
		}
	}

	private static int dp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}
}
