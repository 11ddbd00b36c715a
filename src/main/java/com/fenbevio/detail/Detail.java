/*
 * Shows a detail screen for one item whose JSON is fetched from the "url" intent extra, with
 * screen parts tinted by the "color" extra. onCreate starts LoadDataTask, which downloads the
 * text, opens the "favorites" preferences, parses the JSON into fields with parseData and looks up
 * views. Its onPostExecute then calls createView on success or showMessage on failure. createView
 * fills the text views, hides empty sections and builds the button and link rows; when a header
 * image URL is present it also starts LoadHeaderImageTask, which decodes the bitmap and wires the
 * video button. Button and link clicks turn the parsed item into an Intent through TypeManager,
 * except toggleFavorite buttons, which edit a comma-separated id list in preferences.
 */
package com.fenbevio.detail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbevio.BaseActivity;
import com.fenbevio.item.ButtonItem;
import com.fenbevio.item.LinkItem;
import com.fenbevio.manager.HttpManager;
import com.fenbevio.manager.TypeManager;
import com.fenbevio.podersdorf.R;
import com.fenbevio.video.Video;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Per-item state lives in fields that parseData fills on the background thread and that createView
 * and the click handlers later read on the UI thread.
 */
public class Detail extends BaseActivity {

	private Context context;

	private Bundle extras;

	private LoadDataTask loadDataTask;

	private LoadHeaderImageTask loadHeaderImageTask;

	private View layoutToast;

	private JSONObject jsonObject;

	private String type;

	private String url;

	private String data;

	private String headerImage;

	private Bitmap headerBitmap;

	private InputStream imageData;

	private String video;

	private String title;

	private String subTitle;

	private String address;

	private String description;

	/**
	 * Theme color from the "color" intent extra; it tints the title bar, the button strip and each
	 * button oval, and it colors the title of offer items.
	 */
	private int color;

	/**
	 * Rebuilt on each parseData call; each item's index is reused as its button's view id so the
	 * shared click handler can find the item again.
	 */
	private ArrayList<ButtonItem> listButtonItem;

	private ArrayList<LinkItem> listLinkItem;

	private String offerUrl;

	private String offerText;

	private String offerBigText;

	private String offerSmallText;

	/**
	 * Holds the localized valid_until label, a newline, then the validUntil date in the FULL date
	 * style, or the raw text when it does not parse.
	 */
	private String offerValidUntil;

	private int offerColor;

	private String offerType;

	private String teaser;

	/**
	 * Set only for type job-offer; a non-null value makes createView show it and replace the title
	 * text with bigText.
	 */
	private String updateDate;

	private String bigText;

	private TextView textViewTitleBar;

	private ImageButton imageButtonTitleBar, imageButtonVideo;

	private FrameLayout frameLayoutHeader, frameLayoutOffer, frameLayoutButtons, frameLayoutLoading;

	private ImageView imageViewHeader, imageViewOffer;

	private ProgressBar progressBarHeader;

	private TextView textViewTitle, textViewSubTitle, textViewAddress,
			textViewDescription, textViewOffer, textViewOffer2,
			textViewBigText, textViewSmallText, textViewValidUntil, textViewTeaser;

	private LinearLayout linearLayoutButtons, linearLayoutLinks, linearLayoutText;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		context = this;

		extras = getIntent().getExtras();
		// getInt returns 0 when "color" is absent, and 0 as a color is fully transparent.
		color = extras.getInt("color");

		setTitleBarColor();

		// title bar
		imageButtonTitleBar = (ImageButton) findViewById(R.id.imageButtonTitleBar);
		// Broadcasts the action <package>.FINISH_ACTION instead of calling finish, so which
		// screens close depends on the receivers registered for that action.
		imageButtonTitleBar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(getPackageName() + ".FINISH_ACTION");
				sendBroadcast(intent);
			}
		});

		// Loading, parsing and view lookup all happen in LoadDataTask; the fields that createView
		// reads are valid only after the task reports 0.
		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}

	/**
	 * Runs from LoadDataTask after a successful parse, so every view field stays null until then.
	 */
	private void findViewsById() {
		// title bar
		textViewTitleBar = (TextView) findViewById(R.id.textViewTitleBar);

		// header
		imageViewHeader = (ImageView) findViewById(R.id.imageViewHeader);
		frameLayoutHeader = (FrameLayout) findViewById(R.id.frameLayoutHeader);
		progressBarHeader = (ProgressBar) findViewById(R.id.progressBarHeader);

		frameLayoutLoading = (FrameLayout) findViewById(R.id.frameLayoutLoading);

		// content
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
		textViewAddress = (TextView) findViewById(R.id.textViewAddress);
		textViewDescription = (TextView) findViewById(R.id.textViewDescription);

		frameLayoutButtons = (FrameLayout) findViewById(R.id.frameLayoutButtons);
		linearLayoutButtons = (LinearLayout) findViewById(R.id.linearLayoutButtons);
		linearLayoutLinks = (LinearLayout) findViewById(R.id.linearLayoutLinks);

		imageButtonVideo = (ImageButton) findViewById(R.id.imageButtonVideo);

		// The toast layout takes its layout parameters from the root but is not attached to it, so
		// showToast can hand that view to every toast.
		layoutToast = getLayoutInflater().inflate(R.layout.layout_toast,
				(ViewGroup) findViewById(R.id.frameLayoutRoot), false);
		frameLayoutOffer = (FrameLayout) findViewById(R.id.frameLayoutOffer);
		imageViewOffer = (ImageView) findViewById(R.id.imageViewOffer);
		textViewOffer = (TextView) findViewById(R.id.textViewOffer);
		textViewOffer2 = (TextView) findViewById(R.id.textViewOffer2);

		textViewBigText = (TextView) findViewById(R.id.textViewBigText);
		textViewSmallText = (TextView) findViewById(R.id.textViewSmallText);
		linearLayoutText = (LinearLayout) findViewById(R.id.linearLayoutText);

		textViewValidUntil = (TextView) findViewById(R.id.textViewValidUntil);
		textViewTeaser = (TextView) findViewById(R.id.textViewTeaser);
	}

	/**
	 * Returns false on any JSONException or when the text is not a JSON object; on false, some
	 * fields may already hold values from this parse.
	 */
	private boolean parseData() {
		boolean returnCode = true;
		try {
			// Only a top-level JSON object is accepted; an array or a bare value makes parseData
			// return false before any field is set.
			Object object = new JSONTokener(data).nextValue();
			if (object instanceof JSONObject) {

				jsonObject = (JSONObject) new JSONTokener(data).nextValue();

				// Each optional field is reset to null first, so a key that is absent or JSON null
				// always ends up as null, never as an older value.
				headerImage = null;
				if (!jsonObject.isNull("headerImage"))
					headerImage = jsonObject.getString("headerImage");

				video = null;
				if (!jsonObject.isNull("video"))
					video = jsonObject.getString("video");

				// "title" is required, and so is "type" read further down: getString throws
				// JSONException when a key is absent, which ends the parse with false.
				title = jsonObject.getString("title");

				subTitle = null;
				if (!jsonObject.isNull("subTitle"))
					subTitle = jsonObject.getString("subTitle");

				address = null;
				if (!jsonObject.isNull("address"))
					address = jsonObject.getString("address");

				description = null;
				if (!jsonObject.isNull("description"))
					description = jsonObject.getString("description");

				type = null;
				// "type" and the offer block are read here only when "offer" is present; the item
				// type then selects which offer keys are required.
				if (!jsonObject.isNull("offer")) {
					type = jsonObject.getString("type");
					if (type.compareToIgnoreCase("poi") == 0) {
						JSONObject temp = jsonObject.getJSONObject("offer");
						offerUrl = temp.getString("url");
						offerText = temp.getString("text");
						offerColor = Color.parseColor(temp.getString("color"));
						offerType = temp.getString("type");
					} else if (type.compareToIgnoreCase("offer") == 0) {
						JSONObject temp = jsonObject.getJSONObject("offer");
						offerText = temp.getString("text");
						offerBigText = temp.getString("bigText");
						offerSmallText = null;
						if (!temp.isNull("smallText"))
							offerSmallText = temp.getString("smallText");

						// The pattern expects text with milliseconds and no time zone; a
						// successful parse is shown in the device locale's FULL date style.
						SimpleDateFormat simpleDateFormatLong = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSS");
						Date date = null;
						// If the parse fails, date stays null and the text of "validUntil" is
						// shown as it is.
						try {
							date = simpleDateFormatLong.parse(temp
									.getString("validUntil"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The resulting label is the localized valid_until string, a newline, then
						// either the formatted date or the raw "validUntil" text.
						offerValidUntil = getResources().getString(
								R.string.valid_until)
								+ "\n"
								+ (date != null ? DateFormat.getDateInstance(DateFormat.FULL)
										.format(date) : temp.getString("validUntil"));

						offerColor = Color.parseColor(temp.getString("color"));
					}
				}

				updateDate = null;
				// This check reads "type" on its own, without the offer check, so a missing "type"
				// fails the whole parse even for items without an offer.
				if (jsonObject.getString("type").compareToIgnoreCase("job-offer") == 0) {
					SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date date = null;
					try {
						date = simpleDateFormatShort.parse(jsonObject
								.getString("updateDate"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					updateDate = jsonObject.getString("updateText")
							+ "\n"
							+ (date != null ? DateFormat.getDateInstance(DateFormat.FULL)
									.format(date) : jsonObject.getString("updateDate"));

					bigText = jsonObject.getString("bigText");

					teaser = null;
					if (!jsonObject.isNull("teaser"))
						teaser = jsonObject.getString("teaser");
				}

				// Both lists are recreated on every successful parse, so createView can call
				// size() on them without null checks.
				listButtonItem = new ArrayList<ButtonItem>();
				if (!jsonObject.isNull("buttons")) {
					JSONArray jsonArray = jsonObject.getJSONArray("buttons");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = jsonArray.getJSONObject(i);

						// -1 is the icon value when the lookup below fails.
						int icon = -1;
						try {
							// The icon name becomes a drawable id by reflection on R.drawable,
							// dropping everything from the first dot: "star.png" looks up the
							// field star.
							icon = R.drawable.class.getField(temp.getString(
									"icon").split("\\.")[0]).getInt(null);
						} catch (Exception e) {
							e.printStackTrace();
						}

						String url = null;
						if (!temp.isNull("url"))
							url = temp.getString("url");

						String[] urls = null;
						if (!temp.isNull("urls")) {
							JSONArray jsonArrayUrls = temp.getJSONArray("urls");
							urls = new String[jsonArrayUrls.length()];
							for (int j = 0; j < jsonArrayUrls.length(); j++)
								urls[j] = jsonArrayUrls.getString(j);
						}

						// -1 for both latitude and longitude marks a missing location and is
						// passed on to TypeManager as it is.
						double latitude = -1;
						double longitude = -1;
						if (!temp.isNull("location")) {
							latitude = ((JSONObject) temp.get("location"))
									.getDouble("latitude");
							longitude = ((JSONObject) temp.get("location"))
									.getDouble("longitude");
						}

						String id = null;
						if (!temp.isNull("id"))
							id = temp.getString("id");

						// Default tint for a selected favorite, replaced when the item sets its
						// own "selectedColor".
						int selectedColor = getResources().getColor(
								R.color.favorites_selected);
						if (!temp.isNull("selectedColor"))
							selectedColor = Color.parseColor(temp
									.getString("selectedColor"));

						String subject = null;
						if (!temp.isNull("subject"))
							subject = temp.getString("subject");

						// For buttons the body falls back to "text" when "body" is absent; links
						// below have no such fallback.
						String body = null;
						if (!temp.isNull("body"))
							body = temp.getString("body");
						else if (!temp.isNull("text"))
							body = temp.getString("text");

						// Every button needs a "type"; when one is missing, getString throws and
						// parseData returns false.
						listButtonItem.add(new ButtonItem(
								temp.getString("type"), icon, url, urls,
								latitude, longitude, id, selectedColor,
								subject, body));
					}
				}

				listLinkItem = new ArrayList<LinkItem>();
				if (!jsonObject.isNull("links")) {
					JSONArray jsonArray = jsonObject.getJSONArray("links");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = jsonArray.getJSONObject(i);

						String url = null;
						if (!temp.isNull("url"))
							url = temp.getString("url");

						String[] urls = null;
						if (!temp.isNull("urls")) {
							JSONArray jsonArrayUrls = temp.getJSONArray("urls");
							urls = new String[jsonArrayUrls.length()];
							for (int j = 0; j < jsonArrayUrls.length(); j++)
								urls[j] = jsonArrayUrls.getString(j);
						}

						double latitude = -1;
						double longitude = -1;
						if (!temp.isNull("location")) {
							latitude = ((JSONObject) temp.get("location"))
									.getDouble("latitude");
							longitude = ((JSONObject) temp.get("location"))
									.getDouble("longitude");
						}

						String subject = null;
						if (!temp.isNull("subject"))
							subject = temp.getString("subject");

						String body = null;
						if (!temp.isNull("body"))
							body = temp.getString("body");

						// Every link needs both "type" and "text", or the parse fails.
						listLinkItem.add(new LinkItem(
								temp.getString("type"),
								url,
								temp.getString("text"),
								subject,
								body,
								latitude,
								longitude,
								urls
								));
					}
				}
			} else
				returnCode = false;
		} catch (JSONException e) {
			e.printStackTrace();
			returnCode = false;
		}
		return returnCode;
	}

	/**
	 * Runs on the UI thread after a successful load and reads only fields set by parseData and
	 * views found by findViewsById.
	 */
	private void createView() {
		textViewTitleBar.setText(title);

		if (headerImage != null) {
			// The header height keeps a 640:260 ratio to the screen width: a screen 1080 px wide
			// gives 1080 / 640 * 260 = 438.75, cast to 438.
			frameLayoutHeader.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int) ((float) getWindowManager().getDefaultDisplay()
							.getWidth() / 640 * 260)));
			// The image is fetched only after the frame has its size; the task hides the frame
			// again if the download or decode fails.
			loadHeaderImageTask = new LoadHeaderImageTask();
			loadHeaderImageTask.execute();
		} else
			frameLayoutHeader.setVisibility(View.GONE);

		if (type != null) {
			if (type.compareToIgnoreCase("offer") == 0) {
				textViewTitle.setTextColor(color);
			}
		}
		textViewTitle.setText(title);

		if (subTitle != null)
			textViewSubTitle.setText(subTitle);
		else
			textViewSubTitle.setVisibility(View.GONE);

		if (address != null)
			textViewAddress.setText(address);
		else
			textViewAddress.setVisibility(View.GONE);

		if (description != null)
			textViewDescription.setText(description);
		else
			textViewDescription.setVisibility(View.GONE);

		// Empty sections are hidden rather than left blank, so only the parts the JSON supplies
		// take up space.
		if (listButtonItem.size() != 0)
			addButtons();
		else
			frameLayoutButtons.setVisibility(View.GONE);

		if (listLinkItem.size() != 0)
			addLinks();
		else
			linearLayoutLinks.setVisibility(View.GONE);

		if (type != null) {
			if (type.compareToIgnoreCase("poi") == 0) {
				// Only the first two lines are used: "Save\n20%" shows Save in textViewOffer and
				// 20% in textViewOffer2, and any further lines are dropped.
				if (offerText.contains("\n")) {
					String[] temp = offerText.split("\\n");
					textViewOffer2.setText(temp[1]);
					textViewOffer2.setVisibility(View.VISIBLE);

					offerText = temp[0];
				}
				textViewOffer.setText(offerText);
				// SRC_ATOP keeps the alpha shape of the badge drawable and fills it with
				// offerColor.
				imageViewOffer.getDrawable().setColorFilter(offerColor,
						PorterDuff.Mode.SRC_ATOP);
				frameLayoutOffer.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = TypeManager.getInstance(context)
								.getIntent(offerType, offerUrl, offerColor,
										null, null, null, null, null, -1, -1,
										null);
						if (intent != null)
							startActivity(intent);
					}
				});
				frameLayoutOffer.setVisibility(View.VISIBLE);
			} else if (type.compareToIgnoreCase("offer") == 0) {
				if (offerText.contains("\n")) {
					String[] temp = offerText.split("\\n");
					textViewOffer2.setText(temp[1]);
					textViewOffer2.setVisibility(View.VISIBLE);

					offerText = temp[0];
				}
				textViewOffer.setText(offerText);
				imageViewOffer.getDrawable().setColorFilter(offerColor,
						PorterDuff.Mode.SRC_ATOP);
				// Offer badges do not respond to clicks; only poi badges open offerUrl through
				// TypeManager.
				frameLayoutOffer.setClickable(false);

				textViewBigText.setText(offerBigText);

				if (offerSmallText != null)
					textViewSmallText.setText(offerSmallText);
				else
					textViewSmallText.setVisibility(View.GONE);

				textViewValidUntil.setText(offerValidUntil);

				linearLayoutText.setVisibility(View.VISIBLE);
				frameLayoutOffer.setVisibility(View.VISIBLE);
				textViewValidUntil.setVisibility(View.VISIBLE);
			}
		}

		// Job offers reuse the valid-until view for the update line and replace the title text
		// with bigText at 24 dip.
		if (updateDate != null) {
			textViewValidUntil.setText(updateDate);
			textViewValidUntil.setVisibility(View.VISIBLE);

			if (teaser != null) {
				textViewTeaser.setText(teaser);
				textViewTeaser.setVisibility(View.VISIBLE);
			}

			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			textViewTitle.setText(bigText);
		}

		// The loading overlay is hidden last, so the finished layout appears in one step.
		frameLayoutLoading.setVisibility(View.GONE);
	}

	/**
	 * Used when the download or the parse fails: the loading spinner is replaced by the message
	 * text.
	 */
	private void showMessage() {
		findViewById(R.id.linearLayoutLoading).setVisibility(View.GONE);
		findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
	}

	private void setTitleBarColor() {
		findViewById(R.id.frameLayoutTitleBar).setBackgroundColor(color);
	}

	/**
	 * Inflates one button per item. Offer items get centered buttons of 64 by 48 dip; all other
	 * items get the same size with weight 1, so they share the row.
	 */
	private void addButtons() {
		frameLayoutButtons.setBackgroundColor(color);

		LayoutInflater layoutInflater = getLayoutInflater();

		for (int i = 0; i < listButtonItem.size(); i++) {
			FrameLayout frameLayoutButton = (FrameLayout) layoutInflater
					.inflate(R.layout.button, null);

			if (type != null) {
				if (type.compareToIgnoreCase("offer") == 0) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 64,
									getResources().getDisplayMetrics()),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 48,
									getResources().getDisplayMetrics()));
					layoutParams.gravity = android.view.Gravity.CENTER;
					frameLayoutButton.setLayoutParams(layoutParams);
				} else
					frameLayoutButton
							.setLayoutParams(new LinearLayout.LayoutParams(
									(int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 64,
											getResources().getDisplayMetrics()),
									(int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 48,
											getResources().getDisplayMetrics()),
									1));
			} else
				frameLayoutButton
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 64,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 48,
										getResources().getDisplayMetrics()), 1));

			ImageView imageViewOval = (ImageView) frameLayoutButton
					.findViewById(R.id.imageViewOval);
			imageViewOval.getDrawable().setColorFilter(color,
					PorterDuff.Mode.SRC_ATOP);

			ImageButton imageButtonIcon = (ImageButton) frameLayoutButton
					.findViewById(R.id.imageButtonIcon);
			imageButtonIcon.setImageResource(listButtonItem.get(i).getIcon());
			// The view id is the list index, which the handler below uses to look up its item with
			// v.getId().
			imageButtonIcon.setId(i);
			imageButtonIcon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ButtonItem buttonItem = listButtonItem.get(v.getId());
					Intent intent = null;
					if (buttonItem.getType()
							.compareToIgnoreCase("toggleFavorite") == 0) {
						// Favorites are stored as one comma-separated string of ids under the key
						// "favorites" in the "favorites" preferences file.
						String favorites = sharedPreferences.getString(
								"favorites", null);
						if (favorites != null) {
							// The id is matched against the stored ids one by one, so id "4" does
							// not match a list holding "40".
							if (Arrays.asList(favorites.split(",")).contains(buttonItem.getId())) {
								String[] temp = favorites.split(",");
								// With several ids, the list is rebuilt without matching ids and
								// the trailing comma is cut: "3,7,9" with id 7 becomes "3,9," and
								// then "3,9". A list holding only this id drops the key instead of
								// storing an empty string.
								if (temp.length != 1) {
									favorites = "";
									for (int i = 0; i < temp.length; i++)
										if (temp[i]
												.compareToIgnoreCase(buttonItem
														.getId()) != 0)
											favorites += temp[i] + ",";
									favorites = favorites.substring(0,
											favorites.length() - 1);
									editor.putString("favorites", favorites);
									editor.commit();
									showToast(getResources()
											.getString(
													R.string.removed_from_favorites));
									buttonItem
											.getImageViewOval()
											.getDrawable()
											.setColorFilter(color,
													PorterDuff.Mode.SRC_ATOP);
								} else {
									editor.remove("favorites");
									editor.commit();
									showToast(getResources()
											.getString(
													R.string.removed_from_favorites));
									buttonItem
											.getImageViewOval()
											.getDrawable()
											.setColorFilter(color,
													PorterDuff.Mode.SRC_ATOP);
								}
							} else {
								// Appending to the list: "3,9" with id 5 becomes "3,9,5", and the
								// oval switches to the selected color.
								favorites += "," + buttonItem.getId();
								editor.putString("favorites", favorites);
								editor.commit();
								showToast(getResources().getString(
										R.string.added_to_favorites));
								buttonItem.getImageViewOval().getDrawable()
										.setColorFilter(buttonItem.getSelectedColor(),
												PorterDuff.Mode.SRC_ATOP);
							}
						} else {
							// For the first favorite, the key is created with the id alone and no
							// comma.
							editor.putString("favorites", buttonItem.getId());
							editor.commit();
							showToast(getResources().getString(
									R.string.added_to_favorites));
							buttonItem
									.getImageViewOval()
									.getDrawable()
									.setColorFilter(buttonItem.getSelectedColor(),
											PorterDuff.Mode.SRC_ATOP);
						}
					} else
						intent = TypeManager.getInstance(context).getIntent(
								buttonItem.getType(), buttonItem.getUrl(),
								color, title, subTitle,
								buttonItem.getSubject(), buttonItem.getBody(), null,
								buttonItem.getLatitude(),
								buttonItem.getLongitude(), buttonItem.getUrls());
					if (intent != null)
						startActivity(intent);
				}
			});

			if (listButtonItem.get(i).getType()
					.compareToIgnoreCase("toggleFavorite") == 0) {
				// The oval is saved on the item so the click handler can recolor it. It is tinted
				// with selectedColor when the stored list already holds this id, using the same
				// match as the toggle.
				listButtonItem.get(i).setImageViewOval(imageViewOval);

				String favorites = sharedPreferences.getString("favorites",
						null);
				if (favorites != null)
					if (Arrays.asList(favorites.split(",")).contains(listButtonItem.get(i).getId()))
						imageViewOval.getDrawable().setColorFilter(
								listButtonItem.get(i).getSelectedColor(),
								PorterDuff.Mode.SRC_ATOP);
			}

			// Each button is inserted before the layout's current last child, so that child stays
			// last and the buttons keep their list order.
			linearLayoutButtons.addView(frameLayoutButton,
					linearLayoutButtons.getChildCount() - 1);
		}
	}

	/**
	 * Adds one inflated row per link in list order, each with its index as view id for the click
	 * handler.
	 */
	private void addLinks() {
		LayoutInflater layoutInflater = getLayoutInflater();

		for (int i = 0; i < listLinkItem.size(); i++) {
			LinearLayout linearLayoutText = (LinearLayout) layoutInflater
					.inflate(R.layout.link, null);
			TextView textViewText = (TextView) linearLayoutText
					.findViewById(R.id.textViewText);
			textViewText.setText(listLinkItem.get(i).getText());
			linearLayoutText.setId(i);
			linearLayoutText.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					LinkItem linkItem = listLinkItem.get(v.getId());
					Intent intent = TypeManager
							.getInstance(context)
							.getIntent(
									linkItem.getType(),
									linkItem.getUrl(), color, title, subTitle,
									linkItem.getSubject(), linkItem.getBody(), null,
									linkItem.getLatitude(), linkItem.getLongitude(),
									linkItem.getUrls()
									);
					if (intent != null)
						startActivity(intent);
				}
			});

			linearLayoutLinks.addView(linearLayoutText);
		}
	}

	/**
	 * Reuses the single layoutToast view inflated in findViewsById, so it can run only after that
	 * lookup.
	 */
	private void showToast(String text) {
		((TextView) layoutToast.findViewById(R.id.textView)).setText(text);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layoutToast);
		toast.show();
	}

	/**
	 * -1 leaves the screen as it is, because onPostExecute acts only on 0 and 1.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {

		// 1 - Error, 0 - OK, -1 - BACK
		@Override
		protected Integer doInBackground(Void... params) {
			// The network fetch, the preference setup, the parse and the view lookup all run on
			// the background thread; a null response is treated as an error.
			url = extras.getString("url");
			data = HttpManager.getInstance(context).httpGet(url);
			if (data == null)
				return 1;

			// sharedPreferences and editor are set before parsing because addButtons and the
			// favorite handlers read them.
			sharedPreferences = getSharedPreferences("favorites", MODE_PRIVATE);
			editor = sharedPreferences.edit();

			if (!parseData())
				return 1;

			findViewsById();

			// backPressed is checked after the slow work, so a screen left during loading skips
			// createView.
			return backPressed ? -1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0)
				createView();
			else if (result == 1)
				showMessage();
		}
	}

	/**
	 * Downloads headerImage, decodes it into headerBitmap and closes the stream; result 1 covers
	 * both a failed download and an image that does not decode.
	 */
	private class LoadHeaderImageTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			imageData = HttpManager.getInstance(context).httpGetImage(
					headerImage);
			if (imageData == null)
				return 1;
			else {
				headerBitmap = BitmapFactory.decodeStream(imageData);
				try {
					imageData.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (headerBitmap == null)
				return 1;

			return backPressed ? -1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				progressBarHeader.setVisibility(View.GONE);
				imageViewHeader.setImageBitmap(headerBitmap);

				// The video button is wired and shown only after a successful header load.
				if (video != null) {
					imageButtonVideo.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent;
							// URLs containing youtube.com open in whatever app handles
							// ACTION_VIEW; any other URL plays in the Video activity, passed as
							// the "url" extra.
							if (video.contains("youtube.com"))
								intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(video));
							else {
								intent = new Intent().setClass(context,
										Video.class);
								intent.putExtra("url", video);
							}
							startActivity(intent);
						}
					});

					imageButtonVideo.setVisibility(View.VISIBLE);
				}
			} else if (result == 1)
				frameLayoutHeader.setVisibility(View.GONE);
		}
	}
}
