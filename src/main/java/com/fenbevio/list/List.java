/*
 * Shows one screen of a JSON-driven list: it downloads the document named by the intent's "url"
 * extra, parses it by its "type" into category, event or RSS items, and builds the title bar,
 * search bar, sort bar with map, header image, weather box and market place link around a
 * ListView. LoadDataTask runs the download and parseData on a background thread and then calls
 * createView on the UI thread. createView starts LoadThumbnailsTask, LoadHeaderImageTask and
 * LoadMarketPlaceIconTask, and a map button press starts DrawPinsTask whenever the filter text has
 * changed. The parse fills shared fields (type, color, searchable, sortable, item lists, adapters)
 * that every later step reads, so createView must only run after a successful parse. Favorites are
 * kept as a comma-separated id string in the "favorites" preferences; they are pruned after
 * parsing and checked again in onRestart.
 */
package com.fenbevio.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.fenbevio.BaseMapActivity;
import com.fenbevio.adapter.BaseArrayAdapter;
import com.fenbevio.adapter.CategoryAdapter;
import com.fenbevio.adapter.EventAdapter;
import com.fenbevio.adapter.RssAdapter;
import com.fenbevio.comparator.CategoryAzComparator;
import com.fenbevio.comparator.CategoryDistanceComparator;
import com.fenbevio.item.CategoryItem;
import com.fenbevio.item.EventItem;
import com.fenbevio.item.RssItem;
import com.fenbevio.manager.HttpManager;
import com.fenbevio.manager.TypeManager;
import com.fenbevio.overlay.ItemizedOverlayCustom;
import com.fenbevio.podersdorf.R;
import com.fenbevio.weather.Weather;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The class is named List, so the java.util.List type of the overlays field below is written fully
 * qualified to avoid a clash.
 */
public class List extends BaseMapActivity {

    /**
     * Same object as this activity, kept so the anonymous listeners and inner tasks can pass a
     * Context to adapters, managers and intents.
     */
    private Context context;
    /**
     * Toast layout inflated once in findViewsById and reused by showToast for every message.
     */
    private View layoutToast;
    private EditText editTextSearchBar;
    private EventAdapter eventAdapter;
    /**
     * Stream of the image being downloaded; LoadHeaderImageTask and LoadMarketPlaceIconTask both
     * assign it, decode it and close it.
     */
    private InputStream imageData;
    /**
     * Top-level JSON object of the downloaded document, set by parseData and read by
     * functionCategory, functionEvent and functionRss.
     */
    private JSONObject jsonObject;
    private ListView listView;
    private MapController mapController;
    private MapView mapView;
    private RssAdapter rssAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * Event date formats, created in parseData just before functionEvent runs; they stay null for
     * every other type.
     */
    private SimpleDateFormat simpleDateFormatLong;
    private SimpleDateFormat simpleDateFormatShort;
    private TextView textViewTitleBar;

    /**
     * Adapter of whichever list was parsed (category A-Z, event or RSS); the search bar filters it
     * and LoadThumbnailsTask walks it.
     */
    private BaseArrayAdapter<?> activeAdapter;
    private CategoryAdapter categoryAdapterAz;
    /**
     * Distance-ordered adapter, built only for sortable documents; it also supplies the items that
     * DrawPinsTask puts on the map.
     */
    private CategoryAdapter categoryAdapterDistance;
    /**
     * The A-Z and distance lists hold the same CategoryItem objects in two orders, so a thumbnail
     * set on an item shows in both.
     */
    private ArrayList<CategoryItem> listCategoryItemsAz;
    private ArrayList<CategoryItem> listCategoryItemsDistance;
    private ArrayList<EventItem> listEventItems;
    /**
     * Ids of listed items that carry an "id", collected for searchForDeletedFavorites.
     */
    private ArrayList<String> listIds;
    private ArrayList<RssItem> listRssItems;
    /**
     * Intent extras; url, color, query and disableResponsiveness are read from them.
     */
    private Bundle extras;
    private FrameLayout frameLayoutHeader;
    private FrameLayout frameLayoutLoading;
    private FrameLayout frameLayoutLoadingMap;
    private FrameLayout frameLayoutMarketPlace;
    private FrameLayout frameLayoutWeather;
    private ImageButton imageButtonAz;
    private ImageButton imageButtonDistance;
    private ImageButton imageButtonMap;
    private ImageButton imageButtonMinus;
    private ImageButton imageButtonPlus;
    private ImageButton imageButtonSearch;
    private ImageButton imageButtonTitleBar;
    private ImageButton imageButtonTitleBarLeft;
    private ImageView imageViewHeader;
    private ImageView imageViewMarketPlaceBackground;
    private ImageView imageViewMarketPlaceForeground;
    private ImageView imageViewWeather;
    private ItemizedOverlayCustom itemizedOverlay;
    private LinearLayout linearLayoutSearchBar;
    private LinearLayout linearLayoutSortBar;
    private LinearLayout linearLayoutZoomButtons;
    private ProgressBar progressBarHeader;
    private TextView textViewTemperature;
    /**
     * Tell DrawPinsTask whether the bounds below already hold a first pin; they are reset before
     * each run.
     */
    private boolean maxMinLatitudeSet;
    private boolean maxMinLongitudeSet;
    /**
     * Start as true in LoadDataTask; parseData only switches them off when the JSON flag is
     * missing or false.
     */
    private boolean searchable;
    private boolean sortable;
    /**
     * Bounding box in degrees of the pins from the last DrawPinsTask run, used to center and zoom
     * the map.
     */
    private double maxLat;
    private double maxLon;
    private double minLat;
    private double minLon;
    /**
     * Overlay list of the map view, fetched in LoadDataTask; DrawPinsTask removes the old pin
     * overlay from it and adds the new one.
     */
    private java.util.List<Overlay> overlays;
    private LoadDataTask loadDataTask;
    private LoadThumbnailsTask loadThumbnailsTask;
    private LoadHeaderImageTask loadHeaderImageTask;
    private LoadMarketPlaceIconTask loadMarketPlaceIconTask;
    private DrawPinsTask drawPinsTask;
    /**
     * Text currently in the search bar; previousFilterText holds the text the pins were last drawn
     * for.
     */
    private String currentFilterText;
    /**
     * Raw HTTP body of the document; null when the download failed.
     */
    private String data;
    private String headerImage;
    private String headerImageType;
    private String headerImageUrl;
    private String marketPlaceIcon;
    private String marketPlaceType;
    private String marketPlaceUrl;
    private String previousFilterText;
    private String temperature;
    private String title;
    /**
     * Document type from the JSON; case-insensitive comparisons against it choose the parser, the
     * list layout and the title bar features.
     */
    private String type;
    /**
     * URL from the intent extras, reused by the search button and rebuilt with favorite ids in
     * onRestart.
     */
    private String url;
    private String weatherUrl;
    /**
     * True until the first DrawPinsTask finishes, so the first map press draws pins even when the
     * filter text equals previousFilterText.
     */
    private boolean mapClickedForFirstTime;
    private Bitmap headerBitmap;
    private Bitmap marketPlaceBitmap;
    /**
     * Theme color as an ARGB int; -1 is used as the "not given" value by the intent extra and by
     * item colors.
     */
    private int color;
    private int marketPlaceColor;
    /**
     * Drawable resource id of the weather icon, or -1 when there is no usable weather block; -1
     * keeps the weather box hidden.
     */
    private int weatherIcon;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        this.context = this;

        // Extras from intent
        extras = getIntent().getExtras();

        // Get color (if given from former activity)
        color = extras.getInt("color");
        // Bundle.getInt gives 0 for a missing key, so only an explicit -1 extra skips coloring
        // here; in that case createView colors the bar later, using the JSON color if one was
        // given.
        if (color != -1) {
            setTitleBarColor();
        }

        // Set listener for title bar buttons
        imageButtonTitleBar = (ImageButton) findViewById(R.id.imageButtonTitleBar);
        // With disableResponsiveness set, the title bar button is made transparent, while its
        // click listener below is still attached.
        if (extras.getBoolean("disableResponsiveness") == true) {
            setResponsive(false);
            imageButtonTitleBar.setBackgroundColor(Color.TRANSPARENT);
        }
        // Pressing the title bar button sends a broadcast whose action is the package name
        // followed by ".FINISH_ACTION", reaching any receiver registered for that action.
        imageButtonTitleBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(getPackageName() + ".FINISH_ACTION");
                sendBroadcast(intent);
            }
        });

        // All loading starts here; views other than the title bar are looked up only inside
        // LoadDataTask, after a successful parse.
        loadDataTask = new LoadDataTask();
        loadDataTask.execute();

    }

    /**
     * Looks up every view the later steps use and inflates the toast layout; called from
     * LoadDataTask only after parseData succeeds, so these fields stay null when loading fails.
     */
    private void findViewsById() {
        listView = (ListView) findViewById(R.id.listView);
        frameLayoutLoading = (FrameLayout) findViewById(R.id.frameLayoutLoading);
        textViewTitleBar = (TextView) findViewById(R.id.textViewTitleBar);
        linearLayoutSearchBar = (LinearLayout) findViewById(R.id.linearLayoutSearchBar);
        linearLayoutSortBar = (LinearLayout) findViewById(R.id.linearLayoutSortBar);
        imageViewHeader = (ImageView) findViewById(R.id.imageViewHeader);
        frameLayoutHeader = (FrameLayout) findViewById(R.id.frameLayoutHeader);
        progressBarHeader = (ProgressBar) findViewById(R.id.progressBarHeader);
        editTextSearchBar = (EditText) findViewById(R.id.editTextSearchBar);
        imageButtonAz = (ImageButton) findViewById(R.id.imageButtonAz);
        imageButtonDistance = (ImageButton) findViewById(R.id.imageButtonDistance);
        imageButtonMap = (ImageButton) findViewById(R.id.imageButtonMap);
        mapView = (MapView) findViewById(R.id.mapView);
        frameLayoutLoadingMap = (FrameLayout) findViewById(R.id.frameLayoutLoadingMap);
        frameLayoutWeather = (FrameLayout) findViewById(R.id.frameLayoutWeather);
        imageViewWeather = (ImageView) findViewById(R.id.imageViewWeather);
        textViewTemperature = (TextView) findViewById(R.id.textViewTemperature);
        frameLayoutMarketPlace = (FrameLayout) findViewById(R.id.frameLayoutMarketPlace);
        imageViewMarketPlaceBackground = (ImageView) findViewById(R.id.imageViewMarketPlaceBackground);
        imageViewMarketPlaceForeground = (ImageView) findViewById(R.id.imageViewMarketPlaceForeground);
        linearLayoutZoomButtons = (LinearLayout) findViewById(R.id.linearLayoutZoomButtons);
        imageButtonMinus = (ImageButton) findViewById(R.id.imageButtonMinus);
        imageButtonPlus = (ImageButton) findViewById(R.id.imageButtonPlus);
        imageButtonTitleBarLeft = (ImageButton) findViewById(R.id.imageButtonTitleBarLeft);
        imageButtonSearch = (ImageButton) findViewById(R.id.imageButtonSearch);

        // Create toast
        layoutToast = getLayoutInflater().inflate(R.layout.layout_toast, (ViewGroup) findViewById(R.id.frameLayoutRoot));
    }

    /**
     * Fills the shared fields from data and then hands the listItems array to the parser for the
     * document type; returns false for a non-object document, a missing required key or a failed
     * item parse.
     */
    private boolean parseData() {
        // Returns with a true validation or with false errors
        try {        
            // Get JSON object
        	if(new JSONTokener(data).nextValue() instanceof JSONObject){
        		// The text is tokenized a second time to get the object; the first pass only
        		// checked the kind of the top-level value, so an array or plain value returns
        		// false before any field is read.
        		jsonObject = (JSONObject) new JSONTokener(data).nextValue();
        	} else {
        		return false;
        	}
            
            // Required (must)
            // -----------------------------------------------------
            // Type
            type = jsonObject.getString("type");

            // Title
            title = jsonObject.getString("title");

            // Optional (not needed)
            // -----------------------------------------------------
            // Searchable (missing means not searchable)
            if (jsonObject.isNull("searchable") || !jsonObject.getBoolean("searchable")) {
                // A JSON value of true leaves the default true from LoadDataTask; a missing key,
                // JSON null or false turns searching off.
                searchable = false;
            }
            
            // Sortable (missing means not sortable)
            if (jsonObject.isNull("sortable") || !jsonObject.getBoolean("sortable")) {
                // Same rule as searchable: only an explicit true keeps the sort bar.
                sortable = false;
            }
            
            // Header image
            if (!jsonObject.isNull("headerImage")) {
                headerImage = jsonObject.getString("headerImage");
            }

            // Weather
            if (!jsonObject.isNull("weather")) {
                JSONObject temp = jsonObject.getJSONObject("weather");
                weatherUrl = temp.getString("url");
                // Temperature is the integer followed by the degree sign, e.g. 21 becomes "21°".
                temperature = temp.getInt("temperature") + "" + (char) 0x00B0;
                try {
                    // The icon is found by reflection as the R.drawable field named "w" plus
                    // weatherIconNumber, e.g. 3 gives field w3; a missing field or number is
                    // caught here, leaving weatherIcon at -1 so no weather box appears.
                    weatherIcon = R.drawable.class.getField("w" + temp.getInt("weatherIconNumber")).getInt(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Action for header image
            if (!jsonObject.isNull("headerImageAction")) {
                JSONObject temp = jsonObject.getJSONObject("headerImageAction");
                headerImageType = temp.getString("type");
                headerImageUrl = temp.getString("url");
            }

            // Color
            if (!jsonObject.isNull("color")) {
                // A JSON color replaces the color passed in the intent, so createView tints the
                // bars with the document's color.
                color = Color.parseColor(jsonObject.getString("color"));

                // Store color if main menu is loaded
                if (type.compareToIgnoreCase("mainMenu") == 0) {
                    // Only the main menu stores its color, under key "color" in the preferences
                    // file "color".
                    SharedPreferences.Editor editor = getSharedPreferences("color", 0).edit();
                    editor.putInt("color", color);
                    editor.commit();
                }
            }

            // Market place
            if (!jsonObject.isNull("marketPlaceLink")) {
                JSONObject temp = jsonObject.getJSONObject("marketPlaceLink");
                // Once marketPlaceLink exists, its color, url, icon and type are all required; a
                // missing one raises JSONException and fails the parse.
                marketPlaceColor = Color.parseColor(temp.getString("color"));
                marketPlaceUrl = temp.getString("url");
                marketPlaceIcon = temp.getString("icon");
                marketPlaceType = temp.getString("type");
            }

        } catch (JSONException e) {
            // Any missing required key or wrongly typed value ends here; LoadDataTask then shows
            // the message view instead of the list.
            e.printStackTrace();
            return false;
        }

        // Parse the rest of the JSON object (different parsing depending on type)
        boolean returnCode = true;
        // Five types share the category parser; because the comparisons ignore case, "MainMenu"
        // matches as well as "mainMenu".
        if (type.compareToIgnoreCase("category") == 0
                || type.compareToIgnoreCase("marketPlace") == 0
                || type.compareToIgnoreCase("favorites") == 0
                || type.compareToIgnoreCase("mainMenu") == 0
                || type.compareToIgnoreCase("search") == 0) {

            returnCode = functionCategory();
        } else if (type.compareToIgnoreCase("event") == 0) {

            // Formats for dates with and without time
            simpleDateFormatLong = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            // Both formats must exist before functionEvent runs, since it parses every item date
            // with one of them, chosen by the string's length.
            simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd");

            returnCode = functionEvent();
        } else if (type.compareToIgnoreCase("rss") == 0) {

            returnCode = functionRss();
        }

        // An unrecognised type leaves returnCode true, so createView runs but sets no list
        // adapter.
        return returnCode;
    }

    /**
     * Builds one CategoryItem per listItems entry, adds it to the A-Z list and, when sortable, to
     * the distance list, then sorts and wraps both in adapters; any item without a title or with a
     * wrongly typed field fails the whole parse.
     */
    private boolean functionCategory() {
        // Parse category content (type): category, marketPlace, favorites

        boolean returnCode = true;

        try {
            // For favorites-function
            listIds = new ArrayList<String>();

            // Set up for calculation of distances
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // Read once for the whole loop; null when neither GPS nor network has a last fix, in
            // which case no item gets a distance text.
            Location userLocation = getUserLocation();

            // Initialize listCategoryItemsAz
            listCategoryItemsAz = new ArrayList<CategoryItem>();

            // Only initialize listCategoryItemsDistance if sortable is true (else not needed)
            if (sortable == true) {
                // Left null when the document is not sortable; code that reads it checks sortable
                // or null first.
                listCategoryItemsDistance = new ArrayList<CategoryItem>();
            }

            // Fill listCategoryItems...
            if (!jsonObject.isNull("listItems")) {
                JSONArray jsonArray = jsonObject.getJSONArray("listItems");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = jsonArray.getJSONObject(i);

                    // Required (must)
                    // -----------------------------------------------------
                    // Title
                    String titleItem = temp.getString("title");

                    // Optional (not needed)
                    // -----------------------------------------------------
                    // Subtitle
                    String subTitleItem = "";
                    if (!temp.isNull("subTitle")) {
                        subTitleItem = temp.getString("subTitle");
                    }

                    // Left icon
                    String iconLeftName = null;
                    String iconLeftType = null;
                    String iconLeftText = null;
                    // -1 marks an icon color as not given, like the item color and the coordinates
                    // below.
                    int iconLeftForegroundColor = -1;
                    int iconLeftBackgroundColor = -1;
                    // Every icon key is optional; an absent key leaves the matching null or -1 for
                    // the adapter.
                    if (!temp.isNull("iconLeft")) {
                        JSONObject tmp = temp.getJSONObject("iconLeft");
                        if (!tmp.isNull("name")) {
                            iconLeftName = tmp.getString("name");
                        }
                        if (!tmp.isNull("type")) {
                            iconLeftType = tmp.getString("type");
                        }
                        if (!tmp.isNull("text")) {
                            iconLeftText = tmp.getString("text");
                        }
                        if (!tmp.isNull("backgroundColor")) {
                            iconLeftBackgroundColor = Color.parseColor(tmp.getString("backgroundColor"));
                        }
                        if (!tmp.isNull("foregroundColor")) {
                            iconLeftForegroundColor = Color.parseColor(tmp.getString("foregroundColor"));
                        }
                    }

                    // Right icon
                    String iconRightName = null;
                    String iconRightType = null;
                    String iconRightText = null;
                    int iconRightForegroundColor = -1;
                    int iconRightBackgroundColor = -1;
                    if (!temp.isNull("iconRight")) {
                        JSONObject tmp = temp.getJSONObject("iconRight");
                        if (!tmp.isNull("name")) {
                            iconRightName = tmp.getString("name");
                        }
                        if (!tmp.isNull("type")) {
                            iconRightType = tmp.getString("type");
                        }
                        if (!tmp.isNull("text")) {
                            iconRightText = tmp.getString("text");
                        }
                        if (!tmp.isNull("backgroundColor")) {
                            iconRightBackgroundColor = Color.parseColor(tmp.getString("backgroundColor"));
                        }
                        if (!tmp.isNull("foregroundColor")) {
                            iconRightForegroundColor = Color.parseColor(tmp.getString("foregroundColor"));
                        }
                    }

                    // Color
                    int colorItem = -1;
                    if (!temp.isNull("color")) {
                        colorItem = Color.parseColor(temp.getString("color"));
                    }

                    // Location (default: hide item)
                    double lat = -1;
                    // -1 for both coordinates tells DrawPinsTask to leave this item off the map.
                    double lon = -1;
                    // Without both an item location and a user fix the distance stays 40075 km,
                    // more than distanceBetween returns for any two points on earth, and the
                    // distance text stays null.
                    float distanceFloat = 40075; // Circumference of earth in km
                    String distanceText = null;
                    if (!temp.isNull("location")) {
                        // Once "location" is present, both latitude and longitude are required
                        // numbers.
                        lat = ((JSONObject) temp.get("location")).getDouble("latitude");
                        lon = ((JSONObject) temp.get("location")).getDouble("longitude");

                        // Calculate distance
                        if (userLocation != null) {
                            float[] values = new float[3];
                            Location.distanceBetween(userLocation.getLatitude(),
                                    userLocation.getLongitude(),
                                    lat,
                                    lon,
                                    values);
                            // distanceBetween writes meters into values[0]; dividing by 1000 gives
                            // km, e.g. 1234 m becomes 1.234, shown as "1.2 km" by the "0.0"
                            // format.
                            distanceFloat = values[0] / 1000;
                            distanceText = decimalFormat.format(distanceFloat) + " km";
                        }
                    }

                    // Keywords
                    String keywords = "";
                    if (!temp.isNull("keywords")) {
                        JSONArray tmp = temp.getJSONArray("keywords");
                        for (int j = 0; j < tmp.length(); j++) {
                            // Each keyword is appended after a space, e.g. ["beach","bar"] gives "
                            // beach bar".
                            keywords = keywords + " " + tmp.getString(j);
                        }
                    }

                    // URL
                    String urlItem = null;
                    if (!temp.isNull("url")) {
                        urlItem = temp.getString("url");
                    }

                    // Email: subject
                    String subject = null;
                    if (!temp.isNull("subject")) {
                        subject = temp.getString("subject");
                    }

                    // Email: body
                    String body = null;
                    if (!temp.isNull("body")) {
                        body = temp.getString("body");
                    }

                    // Phone: urls
                    String[] urls = null;
                    if (!temp.isNull("urls")) {
                        JSONArray tmp = temp.getJSONArray("urls");
                        // urls keeps the JSON order and stays null when the key is absent.
                        urls = new String[tmp.length()];
                        for (int j = 0; j < tmp.length(); j++) {
                            urls[j] = tmp.getString(j);
                        }
                    }

                    // Store id's (from more info)
                    if (!temp.isNull("id")) {
                        // Only items that carry an id are recorded, so listIds can be shorter than
                        // the item list.
                        listIds.add(temp.getString("id"));
                    }

                    // Type
                    String typeItem = null;
                    if (!temp.isNull("type")) {
                        typeItem = temp.getString("type");
                    }

                    // Add the new CategoryItem to the lists
                    CategoryItem categoryItem = new CategoryItem(
                            // Intent extras
                            urlItem,
                            typeItem,
                            // LEFT
                            iconLeftName,
                            iconLeftType,
                            iconLeftText,
                            iconLeftBackgroundColor,
                            iconLeftForegroundColor,
                            // RIGHT
                            iconRightName,
                            iconRightType,
                            iconRightText,
                            iconRightBackgroundColor,
                            iconRightForegroundColor,
                            // Metadata
                            titleItem,
                            subTitleItem,
                            lat,
                            lon,
                            distanceFloat,
                            distanceText,
                            keywords,
                            colorItem,
                            subject,
                            body,
                            urls);
                    // Store item
                    listCategoryItemsAz.add(categoryItem);

                    // If sortable = true:
                    // Add the same item to listCategoryItemsDistance
                    if (sortable == true) {
                        // The same object as in the A-Z list, not a copy, so thumbnail state set
                        // later shows in both orders.
                        listCategoryItemsDistance.add(categoryItem);
                    }
                }
            }

            // Sort A-Z
            // Only if sortable is true
            if (sortable == true) {
                // Sorting happens only when sortable; a list that is not sortable keeps the JSON
                // order in every type.
                if (type.compareToIgnoreCase("marketPlace") != 0) {
                    Collections.sort(listCategoryItemsAz, CategoryAzComparator.getInstance());
                }
                // If marketPlace then don't sort the categoryAdapterAz, just let it be sorted by date which is good in this case

                // Sort by distance
                Collections.sort(listCategoryItemsDistance, CategoryDistanceComparator.getInstance());
                // The distance adapter is built from the sorted list here, while the A-Z adapter
                // is built below after the optional settings entry, so that entry appears only in
                // the A-Z order.
                categoryAdapterDistance = new CategoryAdapter(context, listCategoryItemsDistance, type);
            }

            // Add setting icon (if this is the mainmenu)
            if (type.compareToIgnoreCase("mainMenu") == 0) {
                // The settings entry is added only when both string resources parse_application_id
                // and parse_client_key are non-empty.
                if (getResources().getString(R.string.parse_application_id).length() > 0
                        && getResources().getString(R.string.parse_client_key).length() > 0) {
                    // The last parsed item lends its left icon type, its icon colors and its item
                    // color so the settings row matches the others.
                    CategoryItem categoryItem = listCategoryItemsAz.get(listCategoryItemsAz.size() - 1); // Use as template for left icon colors
                    listCategoryItemsAz.add(new CategoryItem(
                            // Intent extras
                            null,
                            "settings",
                            // LEFT
                            "icon_settings.png",
                            categoryItem.getIconLeftType(),
                            null,
                            categoryItem.getIconLeftBackgroundColor(),
                            categoryItem.getIconLeftForegroundColor(),
                            // RIGHT
                            null,
                            null,
                            null,
                            -1,
                            -1,
                            // Metadata
                            getResources().getString(R.string.settings),
                            "",
                            -1,
                            -1,
                            40075,
                            null,
                            "",
                            categoryItem.getColor(),
                            null,
                            null,
                            null));
                }
            }

            // Set adapter for final list (listCategoryItemsAz)
            categoryAdapterAz = new CategoryAdapter(context, listCategoryItemsAz, type);
            // For every category-like type the A-Z adapter is active, so the search filter and the
            // thumbnail loader work on it.
            activeAdapter = categoryAdapterAz;

            // Search for deleted favorites in SharedPreferences and store id's of these
            if (type.compareToIgnoreCase("favorites") == 0) {
                // Needs sharedPreferences and the finished listIds; LoadDataTask opens the
                // preferences before parsing, so both are ready here.
                searchForDeletedFavorites();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            returnCode = false;
        }

        return returnCode;
    }

    /**
     * Builds one EventItem per listItems entry, parsing its date with the formats made in
     * parseData and shifting timed dates out of the event's time zone; an entry whose date does
     * not parse is skipped, while a missing required key fails the whole parse.
     */
    private boolean functionEvent() {
        // Parse event content (type)

        boolean returnCode = true;

        try {
            // Initialize listEventItems
            TimeZone timeZoneDevice = TimeZone.getDefault();
            TimeZone timeZoneLocal;
            Date date;
            listEventItems = new ArrayList<EventItem>();

            // Fill listEventItems...
            if (!jsonObject.isNull("listItems")) {
                JSONArray jsonArray = jsonObject.getJSONArray("listItems");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = jsonArray.getJSONObject(i);

                    // Required (must)
                    // -----------------------------------------------------
                    // Time zone of event
                    timeZoneLocal = TimeZone.getTimeZone(temp.getString("timezone"));

                    // Title
                    String titleItem = temp.getString("title");

                    // Date (a length of 10 means date only, without time)
                    String date_sub_title_text;
                    boolean allDay;
                    // Any length other than 10, the length of "yyyy-MM-dd", is parsed with the
                    // long format including milliseconds.
                    if (temp.getString("date").length() != 10) {
                        allDay = false;
                        try {
                            // SimpleDateFormat reads the string in the device zone, so the result
                            // is the written wall-clock time taken as device time.
                            date = simpleDateFormatLong.parse(temp.getString("date"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // An event without a date cannot be listed or put in the calendar.
                            continue;
                        }

                        // Date and time for sub title
                        date_sub_title_text = DateFormat.getDateInstance(DateFormat.FULL).format(date)
                                + " "
                                + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);

                        // Convert time to local time (from event creation)
                        long offsetDiff;
                        // Example: device at UTC+1, event zone UTC-5, written time 18:00;
                        // offsetDiff = 3600000 - (-18000000) = 21600000 ms, so the date moves 6
                        // hours to 00:00 device time, the moment 18:00 occurs in the event zone.
                        Date dateTemp = date;
                        // Get difference in offset to add to date
                        // Positive value means that event creation timezone is before local time
                        offsetDiff = timeZoneDevice.getOffset(dateTemp.getTime())
                                - timeZoneLocal.getOffset(dateTemp.getTime());
                        // Convert date to local time by adding offset difference to date
                        date = new Date(dateTemp.getTime() + offsetDiff);
                        // If local time and event creation timezone differ append the local time note
                        if (offsetDiff != 0) {
                            // The note is added only when the two offsets differ at that instant;
                            // the subtitle still shows the time as written, because it was
                            // formatted before the shift.
                            date_sub_title_text = date_sub_title_text + " " + getResources().getString(R.string.local_time);
                        }
                    } else { // Is all-day event, else no time is given at all in date
                        // All-day dates carry no time, so the event zone is not used and the
                        // subtitle shows only the full date.
                        allDay = true;
                        try {
                            date = simpleDateFormatShort.parse(temp.getString("date"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // An unparsable all-day date skips the item, like the timed case.
                            continue;
                        }
                        // The date is then moved by the device offset: at UTC+2, midnight local is
                        // 22:00 UTC of the day before, and adding 7200000 ms gives 00:00 UTC of
                        // the written day.
                        date_sub_title_text = DateFormat.getDateInstance(DateFormat.FULL).format(date);

                        // Set date to this time zone 00:00
                        date.setTime(date.getTime()
                                + TimeZone.getDefault().getOffset(date.getTime()));
                    }

                    // Optional (not needed)
                    // -----------------------------------------------------
                    // Description
                    String descriptionItem = null;
                    if (!temp.isNull("description")) {
                        descriptionItem = temp.getString("description");
                    }

                    // Keywords
                    String keywords = "";
                    if (!temp.isNull("keywords")) {
                        JSONArray tmp = temp.getJSONArray("keywords");
                        for (int j = 0; j < tmp.length(); j++) {
                            keywords = keywords + " " + tmp.getString(j);
                        }
                    }

                    // Type
                    String typeItem = null;
                    if (!temp.isNull("type")) {
                        typeItem = temp.getString("type");
                    }

                    // URL
                    String urlItem = null;
                    if (!temp.isNull("url")) {
                        urlItem = temp.getString("url");
                    }

                    // Add the new EventItem to listEventItems
                    listEventItems.add(new EventItem(
                            titleItem,
                            date_sub_title_text,
                            descriptionItem,
                            typeItem,
                            urlItem,
                            date,
                            allDay,
                            keywords));
                }
            }

            // Set adapter
            eventAdapter = new EventAdapter(context, listEventItems, color);
            // The event adapter gets the theme color, and becomes active so the search bar filters
            // events.
            activeAdapter = eventAdapter;

        } catch (JSONException e1) {
            e1.printStackTrace();
            returnCode = false;
        }

        return returnCode;
    }

    /**
     * Builds one RssItem per listItems entry from a required title and optional description,
     * keywords, type and url; an entry without a title fails the whole parse.
     */
    private boolean functionRss() {
        // Parse RSS content (type)

        boolean returnCode = true;

        try {
            // Initialize listRssItems
            listRssItems = new ArrayList<RssItem>();

            // Fill listRssItems...
            if (!jsonObject.isNull("listItems")) {
                JSONArray jsonArray = jsonObject.getJSONArray("listItems");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject temp = jsonArray.getJSONObject(i);

                    // Required (must)
                    // -----------------------------------------------------
                    // Title
                    String titleItem = temp.getString("title");

                    // Optional (not needed)
                    // -----------------------------------------------------
                    // Description
                    String descriptionItem = null;
                    if (!temp.isNull("description")) {
                        descriptionItem = temp.getString("description");
                    }

                    // Keywords
                    String keywords = "";
                    if (!temp.isNull("keywords")) {
                        JSONArray tmp = temp.getJSONArray("keywords");
                        for (int j = 0; j < tmp.length(); j++) {
                            keywords = keywords + " " + tmp.getString(j);
                        }
                    }

                    // Type
                    String typeItem = null;
                    if (!temp.isNull("type")) {
                        typeItem = temp.getString("type");
                    }

                    // URL
                    String urlItem = null;
                    if (!temp.isNull("url")) {
                        urlItem = temp.getString("url");
                    }

                    // Add the new RssItem to listRssItems
                    listRssItems.add(new RssItem(
                            // Shown in ListView (for user)
                            titleItem,
                            descriptionItem,
                            // Extras
                            typeItem,
                            urlItem,
                            // Search function
                            keywords));
                }
            }

            // Set adapter
            rssAdapter = new RssAdapter(context, listRssItems, color);
            // The RSS adapter becomes active so the search bar filters it; thumbnails are never
            // loaded for this type.
            activeAdapter = rssAdapter;

        } catch (JSONException e1) {
            e1.printStackTrace();
            returnCode = false;
        }

        return returnCode;
    }

    /**
     * Runs on the UI thread from LoadDataTask.onPostExecute after a successful parse and wires
     * every view from the parsed fields: search bar, sort bar and map, header image, market place
     * link, title bar features for the type, and the list with its click handling; it ends by
     * hiding the loading overlay.
     */
    private void createView() {

        // Get color to view if not previously defined
        if (extras.getInt("color") == -1) {
            // Reached when the intent passed -1; color now holds the JSON color if the document
            // had one.
            setTitleBarColor();
        }

        // **************
        // SEARCH BAR...
        // **************
        if (searchable == false) {
            // A hidden search bar gets no text listener, so currentFilterText keeps its start
            // value: empty, or the query on a search screen.
            linearLayoutSearchBar.setVisibility(View.GONE);
        } else {
            // Set background color
            linearLayoutSearchBar.setBackgroundColor(color);

            // Add listener
            editTextSearchBar.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Copy value to currentFilterText
                    // Filter items only if array is set (prevent null pointer)
                    if (activeAdapter != null) {
                        // Both adapters are filtered with the same text, so switching sort order
                        // or opening the map shows the same subset of items.
                        activeAdapter.getFilter().filter(s);
                        // Only if sortable is true and the list has a distance order
                        if (sortable == true && categoryAdapterDistance != null) {
                            categoryAdapterDistance.getFilter().filter(s);
                        }
                    }
                    // Stored even when no adapter exists yet; the map button compares it with
                    // previousFilterText.
                    currentFilterText = s.toString();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }


        // **************
        // SORT BAR
        // **************
        if (sortable == false) {
            // The map button lives in the sort bar, so DrawPinsTask can only start when the
            // distance adapter exists.
            linearLayoutSortBar.setVisibility(View.GONE);
        } else {
            // If marketPlace change image for A-Z button
            if (type.compareToIgnoreCase("marketPlace") == 0) {
                // A marketPlace list keeps its JSON order in the A-Z adapter, so the first button
                // shows a date icon instead.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_date);
                drawable.clearColorFilter();
                imageButtonAz.setImageDrawable(drawable);
            }

            // Set background color
            linearLayoutSortBar.setBackgroundColor(color);

            // Add listener
            imageButtonAz.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Each sort button swaps the list adapter, gives itself the inverse
                    // background, resets the other two, and hides the map and zoom buttons.
                    listView.setAdapter(categoryAdapterAz);
                    imageButtonDistance.setBackgroundResource(R.drawable.button_middle_selector);
                    imageButtonMap.setBackgroundResource(R.drawable.button_right_selector);
                    imageButtonAz.setBackgroundResource(R.drawable.button_left_selector_inverse);
                    linearLayoutZoomButtons.setVisibility(View.GONE);
                    mapView.setVisibility(View.GONE);
                }
            });
            imageButtonDistance.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Shows the distance order, following the same pattern as the A-Z button.
                    listView.setAdapter(categoryAdapterDistance);
                    imageButtonAz.setBackgroundResource(R.drawable.button_left_selector);
                    imageButtonMap.setBackgroundResource(R.drawable.button_right_selector);
                    imageButtonDistance.setBackgroundResource(R.drawable.button_middle_selector_inverse);
                    linearLayoutZoomButtons.setVisibility(View.GONE);
                    mapView.setVisibility(View.GONE);
                }
            });
            imageButtonMap.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    imageButtonAz.setBackgroundResource(R.drawable.button_left_selector);
                    imageButtonDistance.setBackgroundResource(R.drawable.button_middle_selector);
                    imageButtonMap.setBackgroundResource(R.drawable.button_right_selector_inverse);
                    // The map lies over the list until one of the sort buttons hides it again.
                    mapView.setVisibility(View.VISIBLE);
                    linearLayoutZoomButtons.setVisibility(View.VISIBLE);

                    // Draw new pins only if filter is changed (avoid extensive calculations). Always draw pins if map is clicked for the first time (showing correct pins as default, necessary if the default stored filter text is exactly the same as the one in EditText)
                    if (currentFilterText.compareToIgnoreCase(previousFilterText) != 0
                            || mapClickedForFirstTime == true) {
                        // Recorded before the task starts, so a later press with unchanged text
                        // skips the redraw.
                        previousFilterText = currentFilterText;
                        // If task is running then cancel it -> AsyncTask runs the new one after it has finished
                        if (drawPinsTask != null && drawPinsTask.getStatus() != AsyncTask.Status.FINISHED) {
                            // cancel(false) lets the running loop notice isCancelled at its next
                            // item and return without touching the map.
                            drawPinsTask.cancel(false);
                        }
                        // Start thread
                        drawPinsTask = new DrawPinsTask();
                        // A new task object is needed each time, because an AsyncTask instance can
                        // be executed only once.
                        drawPinsTask.execute();
                    }
                }
            });

            imageButtonMinus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Zoom is kept between level 1 and the map's maximum level.
                    if (mapView.getZoomLevel() > 1) {
                        mapController.setZoom(mapView.getZoomLevel() - 1);
                    }
                }
            });
            imageButtonPlus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mapView.getZoomLevel() < mapView.getMaxZoomLevel()) {
                        mapController.setZoom(mapView.getZoomLevel() + 1);
                    }
                }
            });
        }

        // **************
        // HEADER IMAGE
        // **************
        if (headerImage != null) {
            // The header keeps a 640:260 ratio to the screen width, e.g. a 1080-pixel-wide display
            // gives 1080 / 640 * 260 = 438.75, cut to 438 pixels high.
            frameLayoutHeader.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    (int) (getWindowManager().getDefaultDisplay().getWidth() / 640f * 260f)));
            // The header progress bar stays visible until this download finishes.
            loadHeaderImageTask = new LoadHeaderImageTask();
            loadHeaderImageTask.execute();
        } else {
            frameLayoutHeader.setVisibility(View.GONE);
        }

        // **************
        // MARKET LINK
        // **************
        if(marketPlaceUrl != null){
        	// Get icon
            loadMarketPlaceIconTask = new LoadMarketPlaceIconTask();
            // The icon downloads separately; the frame is shown and clickable before the icon
            // arrives.
            loadMarketPlaceIconTask.execute();

            // Tint background with the market place color
            imageViewMarketPlaceBackground.setColorFilter(marketPlaceColor, PorterDuff.Mode.SRC_ATOP);

            // Add listener
            frameLayoutMarketPlace.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // TypeManager turns the market place type and url into an intent; a null
                    // result starts nothing.
                    Intent intent = TypeManager.getInstance(context).getIntent(
                            marketPlaceType,
                            marketPlaceUrl,
                            marketPlaceColor,
                            null,
                            null,
                            null,
                            null,
                            null,
                            -1,
                            -1,
                            null);

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
            frameLayoutMarketPlace.setVisibility(View.VISIBLE);
        }

        // **************
        // LISTVIEW ADD ON
        // **************

        // Special features for main menu
        if (type.compareToIgnoreCase("mainMenu") == 0) {
            // Show left titlebar button
            imageButtonTitleBarLeft.setVisibility(View.VISIBLE);

            // Make text black for titlebar
            textViewTitleBar.setTextColor(Color.BLACK);
        }
        // Special features for search
        else if (type.compareToIgnoreCase("search") == 0) {
            // Show button and add listener
            if (extras.getString("query") != null) {
                // A search screen starts with the previous query as filter text and hint, so
                // pressing the search button again reuses it until the user types.
                currentFilterText = extras.getString("query");
                editTextSearchBar.setHint(currentFilterText);
            }
            imageButtonSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty filter text shows the no_input toast instead of launching a search.
                    if (currentFilterText.length() != 0) {
                        // Create intent and send to next List instance
                        Intent intent = TypeManager.getInstance(context).getIntent(
                                "search", // type
                                url, // url
                                color, // color
                                null, // title
                                null, // subTitle
                                null, // subject
                                null, // body
                                currentFilterText, // query
                                -1, // latitude
                                -1, // longitude
                                null); // urls
                        // Make sure intent isn't null
                        if (intent != null) {
                            // The new search screen replaces this one: finish removes the current
                            // screen from the back stack.
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        showToast(getResources().getString(R.string.no_input));
                        return;
                    }
                }
            });
            imageButtonSearch.setVisibility(View.VISIBLE);
        }
        textViewTitleBar.setText(title);

        // **************
        // LISTVIEW
        // **************
        if (type.compareToIgnoreCase("category") == 0
                || type.compareToIgnoreCase("marketPlace") == 0
                || type.compareToIgnoreCase("favorites") == 0
                || type.compareToIgnoreCase("mainMenu") == 0
                || type.compareToIgnoreCase("search") == 0) {

            // Set layout
            listView.setAdapter(categoryAdapterAz);

            // Set listener
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {

                    // The item's own color wins, and -1 falls back to the screen color; the next
                    // screen receives the chosen color.
                    CategoryItem item = (CategoryItem) parent.getItemAtPosition(position);

                    int colorTemp;
                    if (item.getColor() != -1) {
                        colorTemp = item.getColor();
                    } else {
                        colorTemp = color;
                    }

                    // TypeManager maps the item type to a target; every item field is forwarded
                    // and the query slot stays null.
                    Intent intent = TypeManager.getInstance(context).getIntent(
                            item.getType(),
                            item.getUrl(),
                            colorTemp,
                            item.getTitle(),
                            item.getSubTitle(),
                            item.getSubject(),
                            item.getBody(),
                            null,
                            item.getLatitude(),
                            item.getLongitude(),
                            item.getUrls());

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });

            // Load thumbnails
            loadThumbnailsTask = new LoadThumbnailsTask();
            // Thumbnails are fetched only for category-like types, since only their items carry
            // icon names.
            loadThumbnailsTask.execute();
        } else if (type.compareToIgnoreCase("event") == 0) {

            // Set layout
            listView.setAdapter(eventAdapter);

            // Set listener
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                    EventItem item = (EventItem) parent.getItemAtPosition(position);

                    // Events forward only their type, url and the screen color.
                    Intent intent = TypeManager.getInstance(context).getIntent(
                            item.getType(),
                            item.getUrl(),
                            color,
                            null,
                            null,
                            null,
                            null,
                            null,
                            -1,
                            -1,
                            null);

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        } else if (type.compareToIgnoreCase("rss") == 0) {
            // Set layout
            listView.setAdapter(rssAdapter);

            // Set listener
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                    RssItem item = (RssItem) parent.getItemAtPosition(position);

                    // RSS items forward the same three values as events.
                    Intent intent = TypeManager.getInstance(context).getIntent(
                            item.getType(),
                            item.getUrl(),
                            color,
                            null,
                            null,
                            null,
                            null,
                            null,
                            -1,
                            -1,
                            null);

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        }

        // **************
        // LOADING
        // **************
        frameLayoutLoading.setVisibility(View.GONE);
    }

    /**
     * Replaces the loading indicator with the message view; LoadDataTask uses it when the download
     * or parse failed.
     */
    private void showMessage() {
        findViewById(R.id.linearLayoutLoading).setVisibility(View.GONE);
        findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
    }

    /**
     * Tints the title bar with the current color field; onCreate calls it with the intent color,
     * createView with the JSON color when the intent gave -1.
     */
    private void setTitleBarColor() {
        findViewById(R.id.frameLayoutTitleBar).setBackgroundColor(color);
    }

    /**
     * Returns the newer of the last known GPS and network fixes, whichever one exists, or null; on
     * equal times the network fix wins because of the <= test, e.g. GPS at time 1000 and network
     * at 2000 gives the network fix.
     */
    private Location getUserLocation() {
        Location location;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location locationGps = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNetwork = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // If not both null then get the more updated location
        if (locationGps != null) {
            if (locationNetwork != null && locationGps.getTime() <= locationNetwork.getTime()) {
                // If GPS and network location is available AND network is newer then store that!
                location = locationNetwork;
            } else { // Store GPS location
                location = locationGps;
            }
        } else { // GPS is null
            if (locationNetwork != null) {
                location = locationNetwork;
            } else {
                location = null;
            }
        }

        return location;
    }

    /**
     * Reuses the single inflated toast layout and replaces its text each time, so findViewsById
     * must have run first.
     */
    private void showToast(String text) {
        TextView textTemp = (TextView) layoutToast.findViewById(R.id.textView);
        textTemp.setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layoutToast);
        toast.show();
    }

    /**
     * Rewrites the stored favorite ids so they hold only ids still found in the downloaded list,
     * compared ignoring case. Example: stored "a,b,c" and listIds [a, c] differ in count (3
     * against 2), so b is dropped and "a,c" is stored. When the counts match, nothing is checked
     * or written.
     */
    private void searchForDeletedFavorites() {
        // sharedPreferences is the "favorites" file opened in LoadDataTask before parsing.
        String favorites = sharedPreferences.getString("favorites", null);

        // Only check favorites if there's at least one favorite
        if (favorites != null) {

            ArrayList<String> listIdsIn = new ArrayList<String>();
            String input = "";

            // Split input to array
            String[] temp = favorites.split(",");

            // Only search for id's if nr of stored favorites differ from nr of id's in List
            // If same nr of items then suppose everything is ok
            if (temp.length != listIds.size()) {
                // Check if the favorite exists today in JSON
                for (int i = 0; i < temp.length; i++) { // Run through favorites stored on device
                    boolean exists = false;
                    for (int j = 0; j < listIds.size(); j++) { // Run through all id's in JSON
                        // Setting j to the size ends the inner loop at the first match.
                        if (temp[i].compareToIgnoreCase(listIds.get(j)) == 0) {
                            exists = true;
                            j = listIds.size(); // Stop running through JSON
                        }
                    }
                    if (exists == true) {
                        listIdsIn.add(temp[i]);
                    }
                }

                // Store favorite id's that exists in JSON back on device
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Only store ids in SharedPreferences if listIdsIn.size() != 0 else clear data
                if (listIdsIn.size() != 0) {
                    // Join the remaining id's
                    for (int i = 0; i < listIdsIn.size(); i++) {
                        // Each id gets a trailing comma that is cut off below, e.g. [a, c] gives
                        // "a,c," and then "a,c".
                        input = input + listIdsIn.get(i) + ",";
                    }

                    // Store favorites as a comma separated string in SharedPreferences
                    // Remove last "," from input
                    input = input.substring(0, input.length() - 1);
                    editor.putString("favorites", input);
                } else {
                    // With no surviving ids, clear removes every key in the favorites preferences
                    // file, so the next read of "favorites" returns null.
                    editor.clear();
                }
                // commit writes before returning, so onRestart later reads the pruned value.
                editor.commit(); // Store data
            }
        }
    }

    // Reload favorites list if favorites changed while this activity was stopped
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only favorites screens react; type stays null if loading never reached the parse.
        if (type != null && type.compareToIgnoreCase("favorites") == 0) {
            String favorites = sharedPreferences.getString("favorites", null);
            // No stored favorites left: if items are still shown, a fresh List opens with the
            // url's query dropped, e.g. "fav?ids=a,b" becomes "fav".
            if (favorites == null) {

                // If the list still shows items when last favorite is removed
                if (listCategoryItemsAz.size() != 0) {
                    // relaunch list activity and remove all favs
                    Intent intent = new Intent().setClass(context, List.class);
                    intent.putExtra("url", url.split("\\?")[0]); // Drop the query part
                    intent.putExtra("color", color);
                    startActivity(intent);
                    // finish closes this screen so only the reloaded one remains.
                    finish();
                }
            } else if (listCategoryItemsAz.size() != favorites.split(",").length) {
                // relaunch list activity and remove removed favs
                Intent intent = new Intent().setClass(context, List.class);
                // Counts differ: the url keeps everything before its first "=" and gets the stored
                // ids, e.g. "fav?ids=a,b,c" with stored "a,c" becomes "fav?ids=a,c".
                intent.putExtra("url", url.split("=")[0] + "=" + favorites);
                intent.putExtra("color", color);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * AsyncTask Classes
     */ 
    
    private class DrawPinsTask extends AsyncTask<Void, Void, Integer> {
    	
    	/**
    	 * Runs on the UI thread before the loop: shows the map loading frame and takes the
    	 * previous pin overlay off the map, which has no pins until onPostExecute adds the new
    	 * set.
    	 */
    	@Override
        protected void onPreExecute() {
            // Show loading!
            frameLayoutLoadingMap.setVisibility(View.VISIBLE);

            // On the first run itemizedOverlay is still null and not in the list, so remove finds
            // nothing and returns false.
            overlays.remove(itemizedOverlay);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer resultCode = 0;

            // A fresh overlay is built on every run from the small and the large pin drawables.
            itemizedOverlay = new ItemizedOverlayCustom(getResources().getDrawable(R.drawable.pin_small),
                    getResources().getDrawable(R.drawable.pin),
                    context,
                    mapView);

            // Initialize "boolean values"
            maxMinLatitudeSet = false;
            maxMinLongitudeSet = false;

            // Add pins to map
            for (int i = 0; i < categoryAdapterDistance.getCount(); i++) {
                // Make sure backPressed is false
                if (backPressed) {
                    // Returning -1 stops adding pins. onPostExecute still runs and hides the
                    // loading indicator.
                    resultCode = -1;
                    return resultCode;
                }
                // In case if the filter changes
                if (isCancelled()) {
                    resultCode = -1;
                    return resultCode;
                }

                // Reads the filtered contents of the distance adapter, so only items matching the
                // current search text get pins.
                CategoryItem item = categoryAdapterDistance.getItem(i);
                // Items without a location carry -1 for both coordinates and are skipped.
                if (item.getLatitude() != -1 && item.getLongitude() != -1) {
                    double lat = item.getLatitude();
                    double lon = item.getLongitude();

                    // GeoPoint takes microdegrees, e.g. latitude 47.8 becomes 47800000.
                    itemizedOverlay.addOverlay(new OverlayItem(
                            new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)),
                            item.getTitle(),
                            item.getSubTitle()));

                    // addData stores the click data right after its overlay item, so both stay at
                    // the same index, and uses the screen color.
                    itemizedOverlay.addData(
                            item.getUrl(),
                            item.getType(),
                            color,
                            item.getSubject(),
                            item.getBody(),
                            item.getLatitude(),
                            item.getLongitude(),
                            item.getUrls());

                    // Calculate maximum geolocation values (to center map and calculate zoom function)
                    if (maxMinLatitudeSet == true) {
                        // The first pin sets both bounds and later pins widen them; else-if
                        // suffices because no value can exceed the maximum and fall below the
                        // minimum at once.
                        if (lat > maxLat) {
                            maxLat = lat;
                        } else if (lat < minLat) {
                            minLat = lat;
                        }
                    } else {
                        maxLat = lat;
                        minLat = lat;
                        maxMinLatitudeSet = true;
                    }

                    if (maxMinLongitudeSet == true) {
                        if (lon > maxLon) {
                            maxLon = lon;
                        } else if (lon < minLon) {
                            minLon = lon;
                        }
                    } else {
                        maxLon = lon;
                        minLon = lon;
                        maxMinLongitudeSet = true;
                    }
                }
            }
            return resultCode;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            // The map is changed on the UI thread, and only when every pin was added. A cancelled
            // task gets no onPostExecute.
            if (result == 0) {
                // Add overlay only if it contains pins
                if (itemizedOverlay.size() != 0) {
                    // Added on the UI thread, since the overlay list belongs to the map view.
                    overlays.add(itemizedOverlay);
                } // No need to remove if empty (already done in onPreExecute)

                // Zoom to span of all pins unless there is exactly one, else set zoom to default zoom level
                if (itemizedOverlay.size() != 1) {
                    // Span in microdegrees, e.g. pins at latitudes 47.80 and 47.90 give 100000; a
                    // single pin has zero span, so it gets the default_zoom level instead.
                    mapController.zoomToSpan(
                            (int) (Math.abs(maxLat - minLat) * 1E6),
                            (int) (Math.abs(maxLon - minLon) * 1E6));
                } else {
                    // The map is then centered on the middle of the bounds, e.g. (47.80 + 47.90) /
                    // 2 = 47.85.
                    mapController.setZoom(getResources().getInteger(R.integer.default_zoom));
                }

                // Center
                mapController.setCenter(
                        new GeoPoint((int) (((maxLat + minLat) / 2) * 1E6),
                                (int) (((maxLon + minLon) / 2) * 1E6)));
            }

            // Reset for next map click
            mapClickedForFirstTime = false;

            // Hide loading again
            frameLayoutLoadingMap.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads and decodes the header image in the background. Result 1 (no stream or no
     * decodable image) hides the header frame, -1 (back pressed) changes nothing, and 0 shows the
     * image and then either the weather box or the header click action.
     */
    private class LoadHeaderImageTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            Integer resultCode = 0;
            imageData = HttpManager.getInstance(context).httpGetImage(headerImage);
            if (imageData == null) {
                resultCode = 1;
            } else {
                // The stream is closed right after decoding; the bitmap waits in headerBitmap for
                // onPostExecute.
                headerBitmap = BitmapFactory.decodeStream(imageData);
                try {
                    imageData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (headerBitmap != null) {

                    // Make sure backPressed is false
                    if (backPressed) {
                        resultCode = -1;
                    }

                } else {
                    resultCode = 1;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                progressBarHeader.setVisibility(View.GONE);
                imageViewHeader.setImageBitmap(headerBitmap);

                // Show weather if available, else make the header image clickable
                if (weatherIcon != -1) {
                    // Weather wins over the header action: when an icon resolved,
                    // headerImageAction is never wired.
                    imageViewWeather.setImageResource(weatherIcon);
                    textViewTemperature.setText(temperature);
                    frameLayoutWeather.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The weather screen receives only the weather url.
                            Intent intent = new Intent().setClass(context, Weather.class);
                            intent.putExtra("url", weatherUrl);
                            startActivity(intent);
                        }
                    });
                    frameLayoutWeather.setVisibility(View.VISIBLE);
                }
                // If header image action is defined
                // and weather function is NOT defined
                else if (headerImageType != null) {
                    imageViewHeader.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = TypeManager.getInstance(context).getIntent(
                                    headerImageType,
                                    headerImageUrl,
                                    color,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    -1,
                                    -1,
                                    null);

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    });
                }
            } else if (result == 1) {
                // A failed download removes the header area, so no empty frame or spinner stays on
                // screen.
                frameLayoutHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the parse state, downloads and parses the document in the background, then builds the
     * view on the UI thread; 1 means no data or a failed parse and shows the message, -1 means
     * back was pressed and nothing more happens.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            Integer resultCode = 0;

            // Initialize "boolean values"
            searchable = true;
            sortable = true;

            // Initialize "string values"
            headerImage = null;
            currentFilterText = "";
            previousFilterText = "";

            // Initialize "boolean values"
            mapClickedForFirstTime = true;
            maxMinLatitudeSet = false;
            maxMinLongitudeSet = false;

            // Initialize "int values"
            weatherIcon = -1;
            // -1 is the "not set" value; LoadHeaderImageTask tests weatherIcon against it.
            marketPlaceColor = -1;

            // Initialize other values
            headerImageType = null;

            // Get HTTP response (JSON data)
            sharedPreferences = getSharedPreferences("favorites", 0);
            // The favorites preferences are opened before parseData, because the favorites parser
            // prunes stored ids through them.
            url = extras.getString("url");
            // A null response leads to the message view.
            data = HttpManager.getInstance(context).httpGet(url);
            if (data == null) {
                resultCode = 1;
            } else if (parseData() == false) {
                resultCode = 1;
            } else {
                // Get views by Id
                findViewsById();

                // Use satellite map
                mapView.setSatellite(true);

                // Get the mapview controller
                mapController = mapView.getController();

                // Set up overlays
                overlays = mapView.getOverlays();

                // Make sure backPressed is false
                if (backPressed) {
                    // The map setup above is kept even on a back press; only createView is
                    // skipped.
                    resultCode = -1;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                // Everything in createView depends on the fields parseData filled in the
                // background.
                createView();
            } else if (result == 1) {
                // Can't find any data OR format error, show info to user
                showMessage();
            }
        }
    }

    /**
     * Downloads the market place icon named in the JSON and places it over the tinted background;
     * on a failed download or a back press the background stays without an icon.
     */
    private class LoadMarketPlaceIconTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            Integer resultCode = 0;
            imageData = HttpManager.getInstance(context).httpGetImage(marketPlaceIcon);
            if (imageData == null) {
                resultCode = 1;
            } else {
                marketPlaceBitmap = BitmapFactory.decodeStream(imageData);
                try {
                    imageData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (marketPlaceBitmap != null) {
                    // Make sure backPressed is false
                    if (backPressed) {
                        resultCode = -1;
                    }
                } else {
                    resultCode = 1;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                imageViewMarketPlaceForeground.setImageBitmap(marketPlaceBitmap);
            }
        }
    }

    
    private class LoadThumbnailsTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            Integer resultCode = 0;

            // Add images to List
            Bitmap bitmap;

            // activeAdapter is the A-Z category adapter here, holding the same item objects as the
            // distance list; the loop stops early on a back press.
            for (int i = 0; i < activeAdapter.getCount(); i++) {

                // Make sure backPressed is false
                if (backPressed) {
                    resultCode = -1;
                    break;
                }

                CategoryItem item = (CategoryItem) activeAdapter.getItem(i);
                // Get left image
                String url = item.getIconLeftName();
                if (url != null && url.contains("http://")) {
                    InputStream data = HttpManager.getInstance(context).httpGetImage(url);
                    if (data != null) {
                        bitmap = BitmapFactory.decodeStream(data);
                        try {
                            data.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // decodeStream returns null for undecodable data; the item is marked
                        // loaded either way.
                        item.setThumbnailLeft(bitmap);
                        item.setThumbnailLeftLoaded(true);
                    } else { // data == null
                        // Just so that it will not try to load it again after list scrolls to thumbnail
                        item.setThumbnailLeftLoaded(true);
                    }
                } else { // no remote image
                    // Just so that it will not try to load it again after list scrolls to thumbnail
                    item.setThumbnailLeftLoaded(true);
                }

                // Get right image
                url = item.getIconRightName();
                if (url != null && url.contains("http://")) {
                    InputStream data = HttpManager.getInstance(context).httpGetImage(url);
                    if (data != null) {
                        bitmap = BitmapFactory.decodeStream(data);
                        try {
                            data.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        item.setThumbnailRight(bitmap);
                        item.setThumbnailRightLoaded(true);
                    } else { // data == null
                        // Just so that it will not try to load it again after list scrolls to thumbnail
                        item.setThumbnailRightLoaded(true);
                    }
                } else { // no remote image
                    // Just so that it will not try to load it again after list scrolls to thumbnail
                    item.setThumbnailRightLoaded(true);
                }
                // Progress is published after items 0, 3, 6 and so on, so the list redraws every
                // third item instead of after each one.
                if (i % 3 == 0) {
                    publishProgress();
                }
            }
            return resultCode;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Both adapters share the item objects, so both are told their data changed.
            categoryAdapterAz.notifyDataSetChanged();
            if (sortable == true) {
                categoryAdapterDistance.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The final refresh covers items after the last published one, e.g. items 7 and 8 of a
            // 9-item list.
            categoryAdapterAz.notifyDataSetChanged();
            if (sortable == true) {
                categoryAdapterDistance.notifyDataSetChanged();
            }
        }
    }
}
