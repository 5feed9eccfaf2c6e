/*
 * Builds and runs an on-screen in-app message overlay. bind reads a message JSON, downloads a
 * circular icon and creates one of three expandable panels: floating text for type 1, a card for
 * type 3, or an HTML web view for type 5. It also adds a draggable icon layer and a drag-to-close
 * target. Tapping the icon calls toggleCurrent, which picks the matching panel by messageType;
 * each panel's toggle slides it in or out, logs "qg_inapp_toggled" with notificationId, and adds
 * the id to the manager's expandedIds when the activity is resumed. Clicks on card buttons, the
 * floating text or HTML elements open deep links and may hide the whole container. bind must run
 * first, because the inner views read messageJson, inAppManager and contentLayout, and the card
 * views depend on the random, fbCreative, fbPushCard and size fields that CardLayout's constructor
 * sets.
 */
package com.syleza.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for creating the views for displaying inapp messages.
 */
public class InAppContainer extends FrameLayout implements View.OnClickListener {

    /**
     * Reference to QG SDK Class
     */
    private final QG sdkInstance;

    /**
     * Size of inapp icon
     */
    private final int iconSize = 48;

    /**
     * Horizontal spacing for inapp image
     */
    private final int padding = 5;

    /**
     * Side of the drag-to-close target in dp; CloseButton converts it to pixels for its square
     * layout size.
     */
    private final int closeButtonSize = 56;

    /**
     * The current activity context
     */
    private final Context context;

    /**
     * Read from the message in bind; every logged event and the "lastClickNotification" record
     * carry this id.
     */
    private long notificationId;

    /**
     * Display metrics of the current device
     */
    private final DisplayMetrics displayMetrics;

    /**
     * Lets IconView's touch handler call slideTo, onDragEnd and toggleView on this container.
     */
    private final InAppContainer self;

    /**
     * Supplied in bind. The toggle methods read its activityStates and add to its expandedIds, and
     * sendData asks it to save campaigns.
     */
    private InAppManager inAppManager;

    /**
     * Raw touch Y minus the margin in pixels, captured on the first touch event the icon gets and
     * then kept; null until then. Example: a first touch at raw Y 600 px with a 100 px margin
     * stores 500, so a later move to raw Y 700 places contentLayout at Y 200.
     */
    private Float dragStartY;

    /**
     * Vertical offset of contentLayout in dp, read from "margin" in bind and capped there so the
     * icon stays on screen.
     */
    private int margin;

    /**
     * The message to be displayed to the user
     */
    JSONObject messageJson;

    /**
     * The message "type": 1 floating text, 3 card, 5 HTML. bind rejects any other value, and
     * toggleCurrent dispatches on it.
     */
    private int messageType;

    /**
     * Assigned only for type 5 messages and null otherwise, which onClick checks before it
     * compares views.
     */
    private HtmlView htmlContainer;

    /**
     * Created by the first HtmlView and added to this container; its clicks come to onClick, which
     * toggles the current panel.
     */
    private DismissButton dismissButton;

    /**
     * Holds the icon and, for type 1, the floating text. It is the layer that gets dragged, is
     * offset by margin, and is hidden while a card or HTML panel is expanded.
     */
    FrameLayout contentLayout;

    /**
     * Drag target; slideTo shows it during a drag and onDragEnd hides it again.
     */
    private CloseButton closeButton;

    /**
     * Assigned only for type 1 messages.
     */
    private FloatingTextView floatingText;

    /**
     * Assigned only for type 3 messages.
     */
    private CardContainer cardContainer;

    /**
     * The message's "fbCreative" object, set when a CardLayout is built; ActionsView reads its
     * "fb_push_payload" from here.
     */
    private JSONObject fbCreative;

    /**
     * The "fb_push_card" object inside fbCreative, set by CardLayout. The hero, body and actions
     * views read their config, insets and corner radius from it.
     */
    private JSONObject fbPushCard;

    /**
     * Created in CardLayout's constructor and used for the ids of card views and their
     * backgrounds, so no card child may be built before a CardLayout exists.
     */
    private Random random;

    /**
     * Card size key set by CardLayout, defaulting to "medium"; addBackground uses it to choose the
     * image's content description.
     */
    String size;

    /**
     * Constructs the viewgroup
     * @param context The context of the activity currently in
     */
    public InAppContainer(Context context) {
        super(context);
        this.context = context;
        // The SDK instance receives every event that the log helpers build.
        this.sdkInstance = QG.getInstance(context);
        this.displayMetrics = context.getResources().getDisplayMetrics();
        // Kept so inner classes can call this container's private movement methods through a named
        // reference.
        this.self = this;
        setContentDescription("inapp_container");
    }

    /**
     * Toggles the view when clicked.
     */
    @Override
    public void onClick(View v) {
        // Tapping the card, the HTML panel, its web view or the dismiss button only toggles the
        // panel. Card sections have their own listeners, so this branch covers the card layout
        // itself.
        if ((cardContainer != null && cardContainer.card == v)
                || (htmlContainer != null && (htmlContainer.webView == v || htmlContainer == v))
                || (dismissButton == v)) {
            toggleCurrent();
        } else if (floatingText != null && floatingText.textView == v) {
            // The floating text is toggled before the link is handled, so it collapses as the link
            // opens.
            toggleCurrent();

            try {
                // Records the click, logs it when a link exists, and starts the link intent.
                handleDeepLink();
                
                // killOnDeepLinkClick hides the whole container, not just the panel, once the link
                // has been handled.
                if (messageJson.optBoolean("killOnDeepLinkClick", false)) {
                    hide();
                }
            } catch (JSONException e) {
                // JSON and other failures are logged and swallowed, so a bad payload cannot crash
                // the click.
                Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "Exception - %s", e);
            } catch (Exception e) {
                Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "Exception - %s", e);
            }
        }
    }

    /**
     * Called when a drag of the icon ends. It measures the straight-line distance between the
     * top-left corners of contentLayout and closeButton; if the converted distance is under 50,
     * the message is closed and hidden, and otherwise the layer snaps back to the left edge.
     * Example: corners 20 px apart horizontally and 80 px apart vertically give a distance of 82
     * px, which is then converted and compared with 50.
     */
    private void onDragEnd() {
        // Stops a drag from leaving the layer above the top of the container.
        if (contentLayout.getY() < 0) contentLayout.setY(0);
        Point iconPoint = new Point((int) contentLayout.getX(), (int) contentLayout.getY());
        Point closePoint = new Point((int) closeButton.getX(), (int) closeButton.getY());
        // Distance is truncated to an int before conversion.
        int distance = (int) Math.sqrt(Math.pow(iconPoint.x - closePoint.x, 2) + Math.pow(iconPoint.y - closePoint.y, 2));

        // The close threshold is compared after Utility.pxToDp converts the distance.
        if (Utility.pxToDp(context, distance) < 50) {
            logEvent("qg_inapp_closed");
            hide();
        } else {
            // X is reset before the animation starts, so the TranslateAnimation from the old X to
            // 0 draws the layer at its old spot and slides it home to the left edge.
            contentLayout.setX(0);
            // Keeps the layer no lower than the close target's top edge when it is released below
            // it.
            if (iconPoint.y > closePoint.y) contentLayout.setY(closePoint.y);
            Animation animation = createSlideAnimation(iconPoint.x, 0);

            contentLayout.startAnimation(animation);
        }

        // The close target is hidden in both outcomes.
        closeButton.setVisibility(GONE);
    }

    /**
     * The path taken by a tap on the icon that never passed the touch slop.
     */
    private void toggleView() {
        toggleCurrent();
    }

    /**
     * Adds an html view which displays the html creative of the inapp.
     */
    private void addHtmlView() {
        // The HTML panel is added to this container, not to contentLayout, so it is not moved by
        // icon drags.
        htmlContainer = new HtmlView(getContext());
        htmlContainer.setOnClickListener(this);
        addView(htmlContainer);

        // An "expanded" message opens at once through toggle, which also logs the "open" event.
        if (messageJson.optBoolean("expanded"))
            htmlContainer.toggle();
    }

    /**
     * Adds a floating text box which displays a message with the app icon.
     * @throws JSONException if there is an error with the provided params
     */
    private void addFloatingText() throws JSONException {
        // getString throws JSONException when "text" is missing, and bind passes that on to its
        // caller.
        floatingText = new FloatingTextView(context);
        floatingText.textView.setOnClickListener(this);
        String text = messageJson.getString("text");
        ((TextView) floatingText.textView).setText(text);
        floatingText.textView.setContentDescription("inapp_floating_text_message");

        // An "expanded" message opens at once through toggle.
        if (messageJson.optBoolean("expanded"))
            floatingText.toggle();

        // Added to contentLayout, so the text moves with the icon while it is dragged.
        contentLayout.addView(floatingText);
    }

    /*
     * Adds a card view which displays a title, a message and a rich media.
     */
    private void addCardView() {
        // CardContainer builds the CardLayout, which sets the shared card fields before any card
        // section reads them.
        cardContainer = new CardContainer(getContext());
        cardContainer.card.setOnClickListener(this);
        // The card sits directly in this container, outside the dragged layer.
        addView(cardContainer);

        // An "expanded" message opens at once and logs the "open" event.
        if (messageJson.optBoolean("expanded")) {
            cardContainer.toggle();
        }
    }

    /*
     * Toggles the currently visible view
     */
    private void toggleCurrent() {
        // Dispatches on messageType; other values do nothing, and bind has already rejected them.
        if (messageType == 1) {
            floatingText.toggle();
        } else if (messageType == 3) {
            cardContainer.toggle();
        } else if (messageType == 5) {
            htmlContainer.toggle();
        }
    }

    /**
     * Handles the deepLink open events
     * @throws JSONException
     */
    private void handleDeepLink() throws JSONException {
        // Missing keys become empty strings, so the later checks treat them as "no link" and "no
        // tag".
        String deepLink = messageJson.optString("deepLink", "");
        String qgTag = messageJson.optString("qgTag", "");

        Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "deepLink: `%s`", deepLink);
        // The click is recorded even when there is no link.
        sdkInstance.setNotificationAndTime("lastClickNotification", notificationId);

        // "qg_inapp_clicked" is logged only when there is a link to open.
        if (!deepLink.isEmpty())
            logEventWithTag("qg_inapp_clicked", null, qgTag);

        // A present, non-null "qgPayload" is converted into Bundle extras; getJSONObject throws if
        // that value is not an object.
        openDeepLink(deepLink, !messageJson.isNull("qgPayload") ?
                Utility.jsonToBundle(messageJson.getJSONObject("qgPayload")) :
                null);
    }

    /**
     * Binds the view with the text, image and creates the view to show user the details of the inapp
     * @param messageJson The message to show to the user
     * @param inAppManager The current inAppManager
     * @throws Exception if the message or its icon is not valid.
     */
    public void bind(JSONObject messageJson, InAppManager inAppManager) throws Exception {
        // These fields are set before any view is built, because the panels' constructors read
        // messageJson, inAppManager and contentLayout.
        this.inAppManager = inAppManager;
        this.messageJson = messageJson;
        // getLong throws when "notificationId" is missing, which aborts the whole bind.
        this.notificationId = messageJson.getLong("notificationId");
        this.contentLayout = new FrameLayout(context);
        IconView icon = new IconView(context);
        // loadImage downloads and crops the icon; it throws on a null or empty bitmap, so a
        // message without a usable icon is never shown.
        icon.loadImage(messageJson.getString("icon"));
        icon.setContentDescription("inapp_icon");
        // A missing type becomes -1 and falls to the default branch below.
        messageType = messageJson.optInt("type", -1);

        try {
            // Exactly one panel is created for each valid type.
            switch (messageType) {
                case 1:
                    addFloatingText();
                    break;
                case 3:
                    addCardView();
                    break;
                case 5:
                    addHtmlView();
                    break;
                default:
                    throw new Exception("Not a valid message type");
            }
        } catch (Exception e) {
            // Failures are passed on to the caller unchanged.
            throw e;
        }

        // The icon is added after the floating text, so FrameLayout draws it on top.
        contentLayout.addView(icon);
        // contentLayout is added after any card or HTML panel, and the close button last, which
        // sets their stacking order.
        this.addView(contentLayout);
        closeButton = new CloseButton(context);
        this.addView(closeButton);
        margin = messageJson.optInt("margin", 0);

        // The margin is capped so that three icon heights stay below it. Example: a 640 dp screen
        // gives 640 - 144 = 496, so a margin of 600 becomes 496.
        int height = Utility.pxToDp(context, displayMetrics.heightPixels);
        int mappedHeight = height - (iconSize * 3);

        if (margin > mappedHeight)
            margin = mappedHeight;

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

        contentLayout.setLayoutParams(params);

        // The stored margin stays in dp; only the Y position is set in pixels.
        int marginPx = Utility.dpToPx(context, margin);
        contentLayout.setY(marginPx);
    }

    /**
     * Logs impression, clicks etc events related to the inapp-campaign
     * @param name Name of the event
     * @param state State of the event
     * @param qgTag Tag of the campaign, added when not empty
     */
    private void logEventWithTag(String name, String state, String qgTag) {
        // qgTag must not be null here, because isEmpty is called on it.
        try {
            JSONObject properties = new JSONObject();

            properties.put("notificationId", notificationId);
            // With org.json, putting a null value removes the key, so a null state leaves "state"
            // out of the properties.
            properties.put("state", state);

            // An empty tag is left out of the properties.
            if (!qgTag.isEmpty())
                properties.put("qgTag", qgTag);

            // Any failure to build the JSON is logged, and the event is not sent.
            sdkInstance.logEvent(name, properties);
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "JSONException - %s", e);
        }
    }

    /**
     * Logs impression, clicks etc events related to the inapp-campaign
     * @param name Name of the event
     */
    public void logEvent(String name) {
        // Public because sendData also uses it for event names set in the HTML.
        try {
            JSONObject properties = new JSONObject();

            properties.put("notificationId", notificationId);
            sdkInstance.logEvent(name, properties);
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "JSONException - %s", e);
        }
    }

    /**
     * Logs impression, clicks etc events related to the inapp-campaign
     * @param name Name of the event
     * @param state State of the event
     */
    private void logEventWithState(String name, String state) {
        // Used by each panel's toggle with "open" or "close".
        try {
            JSONObject properties = new JSONObject();

            properties.put("notificationId", notificationId);
            properties.put("state", state);
            sdkInstance.logEvent(name, properties);
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "JSONException - %s", e);
        }
    }

    /**
     * actionId is the 1-based position of the tapped button; unlike logEventWithTag, this method
     * accepts a null or empty tag.
     */
    private void logActionEvent (String name, int actionId, String qgTag) {
        try {
            JSONObject properties = new JSONObject();

            properties.put("notificationId", notificationId);
            properties.put("actionId", actionId);

            if (qgTag != null && !qgTag.isEmpty()) {
                properties.put("qgTag", qgTag);
            }
            sdkInstance.logEvent(name, properties);
        } catch (JSONException e) {
            Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "JSONException - %s", e);
        }
    }

    /**
     * Opens the deepLink when user clicks on the inapp
     * @param targetUri deepLink
     * @param qgPayload Payload send to link app to perform an action.
     */
    private void openDeepLink(String targetUri, Bundle qgPayload) {
        // Null or empty targets open nothing.
        if (targetUri != null && !targetUri.equals("")) {
            Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
            deepLinkIntent.setData(Uri.parse(targetUri));

            if (qgPayload != null) {
                // The payload, if any, becomes the intent's extras.
                deepLinkIntent.putExtras(qgPayload);
            }

            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a new one.
            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                // Failures, such as no app handling the URI, are logged rather than thrown.
                context.startActivity(deepLinkIntent);
            } catch (Exception e) {
                // Suppress activity not found exception
                Utility.logFormatted(LogLevel.DEVELOPER_ERRORS, "DEVELOPER_ERROR", "Exception `%s`", e);
            }
        }
    }

    /**
     * Hides the view so that the user cannot view the inapp message.
     */
    private void hide() {
        // Only the visibility changes; the views stay attached to this container.
        setVisibility(GONE);
    }

    /**
     * Moves the dragged layer to an absolute position and shows the close target while dragging.
     */
    private void slideTo(float x, float y) {
        contentLayout.setY(y);
        contentLayout.setX(x);
        closeButton.setVisibility(VISIBLE);
    }

    /**
     * Builds a horizontal-only slide lasting 125 ms. Without fillAfter, the view draws at its
     * laid-out position once the animation ends, so callers set the final visibility or position
     * themselves.
     */
    private Animation createSlideAnimation(int from, int to) {
        Animation animation = new TranslateAnimation(from, to, 0, 0);
        animation.setDuration(125);
        animation.setRepeatMode(0);

        return animation;
    }

    private void applyTextStyle(TextView textView, JSONObject config) {
        // The id is set before the null check, so every styled text view gets one; BodyView aligns
        // its background to this id.
        textView.setId(random.nextInt());

        if (config == null) return;

        // The defaults are empty text, black, and size 18 in TextView's default unit.
        textView.setText(config.optString("text", ""));
        // Color.parseColor throws IllegalArgumentException for an unparseable colour string.
        textView.setTextColor(Color.parseColor(config.optString("color", "#000000")));
        textView.setTextSize((float)config.optDouble("size", 18f));

        String font = config.optString("font", "system-regular");

        // Font keys match case-insensitively; unknown keys use the default typeface.
        if ("system-regular".equalsIgnoreCase(font)) {
            textView.setTypeface(Typeface.DEFAULT);
        } else if ("system-light".equalsIgnoreCase(font)) {
            textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        } else if ("system-bold".equalsIgnoreCase(font)) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else if ("system-italic".equalsIgnoreCase(font)) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        } else if ("system-bolditalic".equalsIgnoreCase(font)) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }

        // Alignment defaults to centre; left and right keep the text vertically centred.
        String align = config.optString("align", "center");

        if ("left".equalsIgnoreCase(align)) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if ("center".equalsIgnoreCase(align)) {
            textView.setGravity(Gravity.CENTER);
        } else if ("right".equalsIgnoreCase(align)) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Fills the layout with either a downloaded image or a solid colour. "_type" defaults to
     * "Color", and the match on "Image" ignores case.
     */
    private void addBackground(Context context, FrameLayout layout, JSONObject background) {
        if ("Image".equalsIgnoreCase(background.optString("_type", "Color"))) {
            try {
                // The download runs on the calling thread, here the view construction thread.
                Bitmap bitmap = ImageDownloader.downloadBitmap(context, background.optString("url"), "qginapp");
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setId(random.nextInt());

                // Only the "large" card size labels the image as full screen.
                if ("large".equals(size)) {
                    imageView.setContentDescription("inapp_full_screen_image");
                } else {
                    imageView.setContentDescription("inapp_medium_image");
                }

                layout.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

            } catch (Exception e) {
                // Any failure, including a bad URL, falls back to the colour background.
                Utility.logInfo(LogLevel.DEBUG, "InAppContainer", "Exception in fetching background image setting the default background color");

                FrameLayout colorLayout = new FrameLayout(context);
                // A missing "rgbaHex" defaults to white.
                colorLayout.setBackgroundColor(Color.parseColor(background.optString("rgbaHex", "#FFFFFF")));
                colorLayout.setId(random.nextInt());
                layout.addView(colorLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            // The colour path and the image fallback build the same layer.
            FrameLayout colorLayout = new FrameLayout(context);
            colorLayout.setBackgroundColor(Color.parseColor(background.optString("rgbaHex", "#FFFFFF")));
            colorLayout.setId(random.nextInt());
            layout.addView(colorLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The layout gets its own id because HeroView's title alignment rules refer to it.
        layout.setId(random.nextInt());
    }

    /**
     * Card view representing an inapp.
     */
    class CardLayout extends LinearLayout {
        /**
         * Each section stays null when its key is absent from fb_push_card; onMeasure checks for
         * that.
         */
        HeroView hero;
        BodyView body;
        ActionsView actions;

        public CardLayout(Context context) {
            super(context);
            // random is created here, before any section asks it for ids.
            random = new Random();
            // The message must contain "fbCreative" with "fb_push_card"; otherwise the lookups
            // below throw NullPointerException.
            fbCreative = messageJson.optJSONObject("fbCreative");
            fbPushCard = fbCreative.optJSONObject("fb_push_card");
            size = fbPushCard.optString("size", "medium");
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_VERTICAL);

            // Sections are stacked vertically in a fixed order: hero, body, actions.
            if (fbPushCard.optJSONObject("hero") != null)
                addView(hero = new HeroView(context), new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                ));

            if (fbPushCard.optJSONObject("body") != null)
                addView(body = new BodyView(context), new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                ));

            if (fbPushCard.optJSONObject("actions") != null)
                addView(actions = new ActionsView(context), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));

            // Every card view gets a random id.
            setId(random.nextInt());
        }

        /**
         * Clamps the available space in dp to 400 by 700, then scales it by the size key. Example:
         * 411 by 800 dp clamps to 400 by 700; "medium" gives 332 by 630 and "small" gives 300 by
         * 490. Unknown keys behave like "large", and the same array is changed and returned.
         */
        private float[] scaleSize(float[] size, String sizeKey) {
            size[0] = Math.min(400f, size[0]);
            size[1] = Math.min(700f, size[1]);

            if ("small".equalsIgnoreCase(sizeKey)) {
                // Scale down to a maximum of 300dp x 490dp
                size[0] = (float) (size[0] * 0.75);
                size[1] = (float) (size[1] * 0.70);
            } else if ("medium".equalsIgnoreCase(sizeKey)) {
                // Scale down to a maximum of 332dp x 630dp
                size[0] = (float) (size[0] * 0.83);
                size[1] = (float) (size[1] * 0.90);
            } else if ("large".equalsIgnoreCase(sizeKey)) {
                // Do not scale, keep max width of 400dp, max height of 700dp
            }

            return size;
        }

        /**
         * Centres a card of the scaled width with equal side padding, then sizes the hero.
         * Example: 1080 px wide at density 2.625 is about 411 dp, which clamps to 400 and scales
         * to 332 dp, or 871.5 px; the padding is then round(208.5 / 2) = 104 px on each side.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float[] size = new float[] { width / metrics.density, height / metrics.density };

            size = scaleSize(size, fbPushCard.optString("size", "medium"));
            // The scaled size is converted back to pixels.
            size[0] *= metrics.density;
            size[1] *= metrics.density;

            int horizontalPadding = Math.round((width - size[0]) / 2);

            setPadding(horizontalPadding, 0, horizontalPadding, 0);

            // Without an explicit hero "height", the hero's natural height is measured first and
            // used as a cap. With one, that value is used as a fraction of the remaining height.
            if (hero != null) {
                double desiredWeight = 1;
                int specHeight = Integer.MAX_VALUE;

                if (fbPushCard.optJSONObject("hero").optDouble("height", -1) == -1) {
                    // Let the hero height be as big as it wants to be
                    hero.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

                    // Prepare to set the height explicitly to the measured height
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // The natural height with WRAP_CONTENT becomes the cap for image-backed
                    // heroes.
                    specHeight = hero.getMeasuredHeight();
                } else {
                    // Determine the weight for the hero
                    desiredWeight = fbPushCard.optJSONObject("hero").optDouble("height", 1);
                }

                // Zero the height to compute target height (leaving the body and actions a chance to shrink if they overflow)
                hero.getLayoutParams().height = 0;

                // Measuring with a zero-height hero yields the body and actions heights that the
                // hero must leave room for.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                int bodyHeight = body != null ? body.getMeasuredHeight() : 0;
                int actionsHeight = actions != null ? actions.getMeasuredHeight() : 0;
                // The space left for the hero is the card height minus the body and actions.
                // Example: 1654 px - 300 - 150 = 1204 px.
                int targetHeight = Math.round(Math.round(size[1]) - bodyHeight - actionsHeight);
                // A weight of 0.5 on 1204 px gives 602 px; the absolute value keeps a negative
                // weight from producing a negative height.
                int heroHeight = Math.round(targetHeight * Math.abs((float) desiredWeight));

                // Medium cards use a square hero, as tall as it is wide.
                if (fbPushCard.optString("size", "medium").equals("medium")) {
                    // Force the aspect ratio to be square when in "medium" size
                    hero.getLayoutParams().height = hero.getMeasuredWidth();
                } else {
                    // A hero with no background object throws here. An image background takes the
                    // smaller of the weighted height and the natural height; with an explicit
                    // weight the natural height is Integer.MAX_VALUE, so the weighted height wins.
                    if (fbPushCard.optJSONObject("hero").optJSONObject("background").optString("_type", "Image").equals("Image")) {
                        // Use the actual height of the container, or the image height, whichever's less
                        hero.getLayoutParams().height = Math.min(heroHeight, specHeight);
                    } else {
                        // Colour heroes are as tall as their title plus 80 raw pixels.
                        hero.getLayoutParams().height = hero.heroTitle.getMeasuredHeight() + 80;
                    }
                }
            }

            // The final pass measures with the chosen hero height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Top color layout section of the card view
     */
    class HeroView extends RelativeLayout implements View.OnClickListener {
        /**
         * Background layer that fills the hero; the title is positioned against its id.
         */
        final FrameLayout heroLayout;
        final TextView heroTitle;
        /**
         * Bitmask of rounded corners, using the bits documented on clipRoundRect.
         */
        int cornerFlags;
        final RectF rect;
        final Path path;
        float cornerRadius;

        public HeroView(Context context) {
            super(context);
            // contentInset, 10 dp by default, becomes the title margin on all sides.
            int space = (int) Math.round(fbPushCard.optDouble("contentInset", 10) * displayMetrics.density);
            JSONObject hero = fbPushCard.optJSONObject("hero");
            String align = hero.optString("contentAlign", "center");
            heroLayout = new FrameLayout(context);
            // The hero background must be an object; addBackground dereferences it.
            addBackground(context, heroLayout, hero.optJSONObject("background"));
            heroTitle = new TextView(context);
            heroTitle.setContentDescription("inapp_small_title");
            // A missing "content" object leaves the title empty but still assigns its id.
            applyTextStyle(heroTitle, hero.optJSONObject("content"));

            cornerFlags = 0;

            // A hero alone rounds all four corners (1|2|4|8); followed by a body or actions, it
            // rounds only the top two.
            if (!fbPushCard.has("body") && !fbPushCard.has("actions")) {
                // All corners
                cornerFlags |= 0xf;
            } else {
                // Top left and top right corners
                cornerFlags |= 3;
            }

            rect = new RectF();
            path = new Path();
            cornerRadius = (float) fbPushCard.optDouble("cornerRadius", 16d);
            // The radius is given in dp and converted to pixels.
            cornerRadius = context.getResources().getDisplayMetrics().density * cornerRadius;

            addView(heroLayout, new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ));

            RelativeLayout.LayoutParams heroParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The title keeps the inset from every edge of the hero.
            heroParams.setMargins(space, space, space, space);

            // Top and bottom alignment use the id addBackground gave heroLayout; any other value
            // centres the title vertically.
            if ("top".equalsIgnoreCase(align)) {
                heroParams.addRule(RelativeLayout.ALIGN_TOP, heroLayout.getId());
            } else if ("center".equalsIgnoreCase(align)) {
                heroParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else if ("bottom".equalsIgnoreCase(align)) {
                heroParams.addRule(RelativeLayout.ALIGN_BOTTOM, heroLayout.getId());
            } else {
                heroParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            addView(heroTitle, heroParams);
            // The ViewGroup gets its own random id.
            setId(random.nextInt());
            // Needed so the ViewGroup calls the overridden draw, where the rounded clip is
            // applied.
            setWillNotDraw(false);
            // Tapping the hero collapses the card.
            setOnClickListener(this);
        }

        @Override
        public void draw(Canvas canvas) {
            // The clip is set before super.draw, so the background and children are all cut to the
            // rounded shape.
            clipCanvas(canvas, cornerFlags, path);
            super.draw(canvas);
        }

        @Override
        public void onClick(View v) {
            // A hero tap toggles without opening any link.
            toggleCurrent();

            // killOnDeepLinkClick hides the whole container even though no link opens here.
            if (messageJson.optBoolean("killOnDeepLinkClick", false)) {
                hide();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The clip path is rebuilt from the new bounds after each layout change.
            clipRoundRect(changed, left, top, right, bottom, rect, path, cornerFlags, cornerRadius);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Gives heroLayout a height no smaller than the title plus padding on both sides, so a
            // short image cannot crop the title.
            if (heroLayout != null && heroTitle != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) heroLayout.getLayoutParams();

                // Before the view is attached there are no params to adjust.
                if (params == null) {
                    // No layout params yet, measure normally
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }

                // Temporarily stretch to measure actual image height
                params.height = LayoutParams.MATCH_PARENT;

                // Measure the parent and child views
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Calculate image and allow padding and choose whichever is higher
                int assetHeight = heroLayout.getMeasuredHeight();
                // padding is 5 raw pixels here, not dp. Example: a 60 px title gives 70 px, and a
                // 50 px image is then raised to 70 px.
                int contentHeight = heroTitle.getMeasuredHeight() + (padding * 2);

                Utility.logInfo(LogLevel.DEBUG, "InAppContainer", "assetHeight : " + assetHeight);
                Utility.logInfo(LogLevel.DEBUG, "InAppContainer", "contentHeight : " + contentHeight);

                // Set the max layout parameter
                params.height = Math.max(assetHeight, contentHeight);

                Utility.logInfo(LogLevel.DEBUG, "InAppContainer", "params height : " + params.height);
            }

            // Invoke the parent with the previous measurements
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Main content section of the card view
     */
    class BodyView extends RelativeLayout implements View.OnClickListener {
        /**
         * The "body" config from fb_push_card; background and content come from inside it.
         */
        final JSONObject body;
        final JSONObject background;
        final JSONObject content;
        int cornerFlags;
        final RectF rect;
        final Path path;
        float cornerRadius;

        public BodyView(Context context) {
            super(context);
            // Only the edges with no neighbouring section are rounded: the top ones when there is
            // no hero, the bottom ones when there are no actions. With both neighbours the flags
            // stay 0 and no clip is applied.
            cornerFlags = 0;
            // The inset becomes the text padding.
            int space = (int) Math.round(fbPushCard.optDouble("contentInset", 10) * displayMetrics.density);
            body = fbPushCard.optJSONObject("body");
            background = body.optJSONObject("background");
            content = body.optJSONObject("content");

            // Top left and top right corners
            if (!fbPushCard.has("hero"))
                cornerFlags |= 3;

            // Bottom right and bottom left corners
            if (!fbPushCard.has("actions"))
                cornerFlags |= 0xc;

            rect = new RectF();
            path = new Path();
            cornerRadius = (float) fbPushCard.optDouble("cornerRadius", 16d);
            // The radius is given in dp and converted to pixels.
            cornerRadius = context.getResources().getDisplayMetrics().density * cornerRadius;

            FrameLayout colorLayout = new FrameLayout(context);
            // A missing background object makes addBackground throw.
            addBackground(context, colorLayout, background);

            TextView textView = new TextView(context);
            textView.setContentDescription("inapp_message");
            // The text view gets its id here, before the rules below refer to it.
            applyTextStyle(textView, content);
            textView.setPadding(space, space, space, space);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Aligning the background to the text's top and bottom makes it exactly as tall as the
            // text.
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, textView.getId());
            // The background is added first so the text draws above it.
            addView(colorLayout, layoutParams);
            addView(textView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setId(random.nextInt());
            // Required so the overridden draw, which applies the clip, runs.
            setWillNotDraw(false);

            // Tapping the body collapses the card.
            setOnClickListener(this);
        }

        @Override
        public void draw(Canvas canvas) {
            // Clips children to the rounded path before drawing.
            clipCanvas(canvas, cornerFlags, path);
            super.draw(canvas);
        }

        @Override
        public void onClick(View v) {
            // A body tap toggles without opening any link.
            toggleCurrent();

            // killOnDeepLinkClick hides the whole container.
            if (messageJson.optBoolean("killOnDeepLinkClick", false)) {
                hide();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The clip path is rebuilt after layout changes.
            clipRoundRect(changed, left, top, right, bottom, rect, path, cornerFlags, cornerRadius);
        }
    }

    /**
     * Action section of the card view
     */
    class ActionsView extends RelativeLayout implements View.OnClickListener {
        /**
         * Rounded corners: only the bottom ones when a hero or body sits above, or all four when
         * the actions stand alone.
         */
        int cornerFlags;
        final LinearLayout buttonRow;
        final JSONArray actionList;
        final JSONObject actions;
        final JSONObject fbPayload;
        /**
         * Stays null when the config has no "actions" array.
         */
        ActionButton[] buttons;
        final RectF rect;
        final Path path;
        float cornerRadius;

        public ActionsView(Context context) {
            super(context);
            cornerFlags = 0;

            // Chooses which corners the clip path rounds.
            if (fbPushCard.has("hero") || fbPushCard.has("body")) {
                // Bottom right and bottom left corners
                cornerFlags |= 0xc;
            } else {
                // All corners
                cornerFlags |= 0xf;
            }

            rect = new RectF();
            path = new Path();
            cornerRadius = (float) fbPushCard.optDouble("cornerRadius", 16d);
            cornerRadius = context.getResources().getDisplayMetrics().density * cornerRadius;
            actions = fbPushCard.optJSONObject("actions");

            // All sizes are given in dp and converted to pixels; the inset and top inset default
            // to 0, the button height to 44 dp, and the button radius to 0.
            int space = (int) Math.round(actions.optDouble("contentInset", 0) * displayMetrics.density);
            int topInset = (int) Math.round(actions.optDouble("topInset", 0) * displayMetrics.density);
            int height = (int) Math.round(actions.optDouble("height", 44) * displayMetrics.density);
            int radius = (int) Math.round(actions.optDouble("cornerRadius", 0) * displayMetrics.density);

            buttonRow = new LinearLayout(context);
            LinearLayout.LayoutParams buttonRowParams;
            String layoutStyle = actions.optString("layoutStyle", "horizontal");
            int buttonSpacing = 0;
            // In horizontal layouts each button after the first is pushed right by the inset.
            int buttonLeftSpacing = space;
            int buttonWidth = 0;

            // Vertical stacks use full-width buttons separated by a top margin of one inset. Any
            // other style lays buttons out horizontally, where a width of 0 plus weight 1 gives
            // them equal widths.
            if ("vertical".equalsIgnoreCase(layoutStyle)) {
                // Stack the buttons vertically
                buttonRow.setOrientation(LinearLayout.VERTICAL);
                buttonWidth = LinearLayout.LayoutParams.MATCH_PARENT;
                buttonSpacing = space;
                buttonLeftSpacing = 0;
            } else if ("horizontal".equalsIgnoreCase(layoutStyle)) {
                // Place the buttons in a row horizontally
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                // Default to `horizontal` layoutStyle
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            }

            // Each entry configures one button in order; a missing array leaves the row empty.
            actionList = actions.optJSONArray("actions");
            // Payload attached as extras to every button's link.
            fbPayload = fbCreative.optJSONObject("fb_push_payload");

            if (actionList != null) {
                buttons = new ActionButton[actionList.length()];

                for (int i = 0; i < actionList.length(); i++) {
                    buttons[i] = new ActionButton(
                        context,
                        actionList.optJSONObject(i),
                        radius,
                        space
                    );

                    // Every button reports to this view's onClick, which finds the tapped index.
                    buttons[i].setOnClickListener(this);
                    // Labels are 1-based, matching the actionId that gets logged.
                    buttons[i].setContentDescription("inapp_button" + (i + 1));
                    // The params object stays referenced, so the weight and margins set after
                    // addView still take effect.
                    buttonRow.addView(
                        buttons[i],
                        buttonRowParams = new LinearLayout.LayoutParams(buttonWidth, height)
                    );

                    buttonRowParams.weight = 1;

                    // The first button gets no leading gap.
                    if (i > 0) {
                        buttonRowParams.setMargins(buttonLeftSpacing, buttonSpacing, 0, 0);
                    }
                }
            }

            FrameLayout colorLayout = new FrameLayout(context);
            // A missing "background" object makes addBackground throw.
            addBackground(context, colorLayout, actions.optJSONObject("background"));

            // The row needs an id before the background is aligned to it.
            buttonRow.setId(random.nextInt());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            // The background spans exactly the height of the button row.
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, buttonRow.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, buttonRow.getId());

            // The background is added before the row, so the buttons draw above it.
            addView(colorLayout, layoutParams);

            // The top inset replaces the content inset above the row only.
            buttonRow.setPadding(space, topInset, space, space);

            addView(buttonRow, new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
            setId(random.nextInt());
            // Required so the overridden draw applies the clip.
            setWillNotDraw(false);
        }

        @Override
        public void draw(Canvas canvas) {
            // Clips children to the rounded path before drawing.
            clipCanvas(canvas, cornerFlags, path);
            super.draw(canvas);
        }

        @Override
        public void onClick(View v) {
            // Records the click before the tapped button is worked out.
            sdkInstance.setNotificationAndTime("lastClickNotification", notificationId);
            String deepLink;
            String qgTag;

            // With one button, its action is used without comparing views.
            if (buttons.length == 1) {
                deepLink = actionList.optJSONObject(0).optString("url", "");
                qgTag = actionList.optJSONObject(0).optString("qgTag", "");

                if (!deepLink.isEmpty())
                    logActionEvent("qg_inapp_clicked", 1, qgTag);
            } else {
                if (v == buttons[0]) {
                    deepLink = actionList.optJSONObject(0).optString("url", "");
                    qgTag = actionList.optJSONObject(0).optString("qgTag", "");

                    if (!deepLink.isEmpty())
                        logActionEvent("qg_inapp_clicked", 1, qgTag);
                } else {
                    // Searches from the second button and stops at the last one. Example: with
                    // three buttons, a tap on the third moves the index from 1 to 2, reads action
                    // 2, and logs actionId 3.
                    int index = 1;
                    while (index < buttons.length - 1 && v != buttons[index]) index++;
                    deepLink = actionList.optJSONObject(index).optString("url", "");
                    qgTag = actionList.optJSONObject(index).optString("qgTag", "");

                    if (!deepLink.isEmpty())
                        logActionEvent("qg_inapp_clicked", index + 1, qgTag);
                }
            }

            Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "deepLink: `%s`", deepLink);

            // The payload is attached only when a link is opened.
            Bundle qgPayload = null;

            if (!deepLink.equals("")) {
                try {
                    if (fbPayload != null) {
                        qgPayload = Utility.jsonToBundle(fbPayload);
                    }
                } catch (JSONException e) {
                    Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "JSONException - %s", e);
                }

                // The link opens first, then the card collapses; a button without a link only
                // collapses the card.
                openDeepLink(deepLink, qgPayload);
                toggleCurrent();
            } else {
                toggleCurrent();
            }

            // killOnDeepLinkClick hides the whole container, whether or not the button had a link.
            if (messageJson.optBoolean("killOnDeepLinkClick", false)) {
                hide();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The clip path is rebuilt after layout changes.
            clipRoundRect(changed, left, top, right, bottom, rect, path, cornerFlags, cornerRadius);
        }
    }

    /**
     * Button drawn from its action's config: rounded background, border, and a darker shade while
     * pressed.
     */
    class ActionButton extends AppCompatButton {
        ActionButton(Context context, JSONObject config, float cornerRadius, int contentInset) {
            // The borderless style is the base that the custom background then replaces.
            super(context, null, android.R.attr.borderlessButtonStyle);
            // A null transformation shows the text exactly as configured instead of in all caps.
            setTransformationMethod(null);
            setPadding(0, 0, 0, 0);

            // Create a state list drawable
            int backgroundColor = Color.parseColor(config.optString("backgroundColor", "#000000"));
            // Border width is given in dp; the border colour defaults to light grey.
            int borderWidth = (int) Math.round(config.optDouble("borderWidth", 0) * displayMetrics.density);
            int borderColor = Color.parseColor(config.optString("borderColor", "#EEEEEE"));

            // Every side of the label keeps the action inset.
            setPadding(
                contentInset,
                contentInset,
                contentInset,
                contentInset
            );

            // A missing "content" object leaves the label empty.
            applyContentStyle(config.optJSONObject("content"));

            float[] colorHsv = { 0, 0, 0 };

            Color.colorToHSV(backgroundColor, colorHsv);

            // The pressed colour keeps the hue and saturation but halves the value. Example: a
            // value of 1.0 becomes 0.5.
            colorHsv[2] *= 0.5f;

            int disabledBackgroundColor = Color.HSVToColor(backgroundColor >> 24, colorHsv);

            GradientDrawable normalDrawable = new GradientDrawable();

            normalDrawable.setCornerRadius(cornerRadius);
            normalDrawable.setShape(GradientDrawable.RECTANGLE);
            normalDrawable.setStroke(borderWidth, borderColor);
            normalDrawable.setColor(backgroundColor);

            GradientDrawable pressedDrawable = new GradientDrawable();

            pressedDrawable.setCornerRadius(cornerRadius);
            pressedDrawable.setShape(GradientDrawable.RECTANGLE);
            pressedDrawable.setStroke(borderWidth, borderColor);
            pressedDrawable.setColor(disabledBackgroundColor);

            StateListDrawable drawable = new StateListDrawable();

            // StateListDrawable uses the first state that matches, so the pressed entry has to
            // come before the wildcard.
            drawable.addState(new int[]{
                android.R.attr.state_pressed
            }, pressedDrawable);

            drawable.addState(StateSet.WILD_CARD, normalDrawable);

            // setBackground exists only from API 16; older versions use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(drawable);
            } else {
                this.setBackgroundDrawable(drawable);
            }

            setWillNotDraw(false);
        }

        /**
         * Same font and alignment mapping as applyTextStyle, applied to the button. Unknown fonts
         * use the default typeface, and unknown alignments centre the label.
         */
        private void applyContentStyle(JSONObject config) {
            if (config == null) return;

            setText(config.optString("text", ""));
            setTextColor(Color.parseColor(config.optString("color", "#000000")));
            setTextSize((float)config.optDouble("size", 18f));

            String font = config.optString("font", "system-regular");

            if ("system-regular".equalsIgnoreCase(font)) {
                setTypeface(Typeface.DEFAULT);
            } else if ("system-light".equalsIgnoreCase(font)) {
                setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            } else if ("system-bold".equalsIgnoreCase(font)) {
                setTypeface(Typeface.DEFAULT_BOLD);
            } else if ("system-italic".equalsIgnoreCase(font)) {
                setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            } else if ("system-bolditalic".equalsIgnoreCase(font)) {
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            } else {
                setTypeface(Typeface.DEFAULT);
            }

            String align = config.optString("align", "center");

            if ("left".equalsIgnoreCase(align)) {
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if ("center".equalsIgnoreCase(align)) {
                setGravity(Gravity.CENTER);
            } else if ("right".equalsIgnoreCase(align)) {
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Responsible for handling the visibility of the card.
     */
    class CardContainer extends RelativeLayout {

        /**
         * Built in the constructor and registered with InAppContainer.onClick through addCardView.
         */
        private final CardLayout card;

        /**
         * Constructs the view
         * @param context The context of the activity which the view is in
         */
        private CardContainer(Context context) {
            super(context);

            LayoutParams params =
                    new LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );

            // Centres the card inside this container.
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            setLayoutParams(params);

            // Building the card here sets the shared card fields that the rest of the constructor
            // reads.
            card = new CardLayout(context);
            addView(card, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            );

            // Starts collapsed; toggle reveals it.
            setVisibility(GONE);
            // The black backdrop at alpha 128 of 255 dims the screen behind the card.
            setBackgroundColor(Color.BLACK);
            getBackground().setAlpha(128);

            // The label depends on size: "large" gives full, "medium" gives medium, and anything
            // else gives small.
            String size = messageJson.optJSONObject("fbCreative").optJSONObject("fb_push_card").optString("size", "medium");

            if (size.equals("large")) {
                setContentDescription("inapp_full");
            } else if (size.equals("medium")) {
                setContentDescription("inapp_medium");
            } else {
                setContentDescription("inapp_small");
            }
        }

        /**
         * Toggles the hidden state of the view
         */
        void toggle() {
            // Reads the outer cardContainer field, which addCardView assigns before calling
            // toggle.
            int visibility = cardContainer.getVisibility();

            if (visibility == VISIBLE) {
                // Closing logs first, then slides the card out.
                logEventWithState("qg_inapp_toggled", "close");
                animateOut();

                // killOnCollapse hides the whole container at once, without waiting for the slide.
                if (messageJson.optBoolean("killOnCollapse", false)) {
                    hide();
                }

            } else if (visibility == GONE){
                // Opening hides the icon layer while the card is shown; animateOut brings it back.
                logEventWithState("qg_inapp_toggled", "open");
                contentLayout.setVisibility(GONE);
                animateIn();

                // An activity missing from the map counts as NOT_CREATED.
                InAppManager.ActivityState activityState = inAppManager.activityStates.containsKey(context) ?
                        inAppManager.activityStates.get(context) :
                        InAppManager.ActivityState.NOT_CREATED;

                // The id is recorded as expanded only while the activity is resumed.
                if (activityState == InAppManager.ActivityState.RESUMED) {
                    inAppManager.expandedIds.add(messageJson.optLong("notificationId"));
                }
            }
        }

        /**
         * Hides the campaign details
         */
        private void animateOut() {
            // Slides the card left by one screen width.
            Animation animation = createSlideAnimation(0, -displayMetrics.widthPixels);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide, the card container is hidden and the icon layer shown
                    // again.
                    cardContainer.setVisibility(GONE);
                    contentLayout.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Only the card moves, so the dimmed backdrop stays until the slide ends.
            card.startAnimation(animation);
        }

        /**
         * Shows the campaign details
         */
        private void animateIn() {
            // The container becomes visible before the card slides in from the left.
            cardContainer.setVisibility(VISIBLE);
            Animation animation = createSlideAnimation(-displayMetrics.widthPixels, 0);

            card.startAnimation(animation);
        }
    }

    /**
     * Displays the floating text for the inapp
     */
    class FloatingTextView extends FrameLayout {

        private View textView;
        private final Context context;

        /**
         * Constructs the Floating Text
         * @param context The current activity context
         */
        public FloatingTextView(Context context) {
            super(context);
            this.context = context;

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

            // The left margin clears the icon: 48 + 5 = 53 dp.
            int fullPadding = iconSize + padding;
            params.setMargins(Utility.dpToPx(getContext(), fullPadding), 0, Utility.dpToPx(getContext(), padding), 0);
            setLayoutParams(params);

            // textView must exist before the styling below, which casts it to TextView.
            createTextView();

            ((TextView )textView).setEllipsize(TextUtils.TruncateAt.END);
            ((TextView) textView).setTextColor(Color.parseColor("#D8000000"));

            // The bubble is the only child of this view.
            addView(textView);
            // Starts collapsed; toggle reveals it.
            setVisibility(GONE);
            setContentDescription("inapp_floating");
        }

        /**
         * Hides the text message.
         */
        private void animateOut() {
            // Slides the bubble left by one screen width, then hides it.
            Animation animation = createSlideAnimation(0, -displayMetrics.widthPixels);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Uses the outer floatingText field, which is this view once addFloatingText
                    // has assigned it.
                    floatingText.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The icon layer stays visible, because the bubble lives inside it.
            startAnimation(animation);
        }

        /**
         * Shows the text message.
         */
        private void animateIn() {
            // Shown before sliding in from the left.
            floatingText.setVisibility(VISIBLE);
            Animation animation = createSlideAnimation(-displayMetrics.widthPixels, 0);

            startAnimation(animation);
        }

        private void createTextView() {
            textView = new TextView(context);
            ((TextView) textView).setEllipsize(TextUtils.TruncateAt.END);

            // Looks up the bubble drawable by name in the host app's package; if it is missing,
            // getDrawable throws Resources.NotFoundException, which ends bind.
            int imageResource = context.getResources().getIdentifier(
                    "qg_inapp_callout_big",
                    "drawable",
                    context.getPackageName()
            );

            Drawable image = context.getResources().getDrawable(imageResource);

            // setBackground exists only from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(image);
            } else {
                textView.setBackgroundDrawable(image);
            }

            textView.setVisibility(VISIBLE);
        }

        /**
         * Toggles the hidden state of the view
         */
        void toggle() {
            // Unlike the card and HTML toggles, this one never hides contentLayout, since the
            // bubble is part of it.
            int visibility = getVisibility();

            if (visibility == VISIBLE) {
                animateOut();
                logEventWithState("qg_inapp_toggled", "close");

                // killOnCollapse hides the whole container while the slide starts.
                if (messageJson.optBoolean("killOnCollapse", false)) {
                    hide();
                }
            } else if (visibility == GONE) {
                logEventWithState("qg_inapp_toggled", "open");
                animateIn();

                // An activity missing from the map counts as NOT_CREATED.
                InAppManager.ActivityState activityState = inAppManager.activityStates.containsKey(context) ?
                        inAppManager.activityStates.get(context) :
                        InAppManager.ActivityState.NOT_CREATED;

                // The id is recorded as expanded only while the activity is resumed.
                if (activityState == InAppManager.ActivityState.RESUMED) {
                    inAppManager.expandedIds.add(messageJson.optLong("notificationId"));
                }
            }
        }
    }

    /**
     * Full-screen dimmed panel holding a WebView that shows the message's "htmlCreative". Injected
     * script reports element clicks back through sendData.
     */
    class HtmlView extends RelativeLayout {

        /**
         * Holds the creative; this view and the dismiss button compare against it.
         */
        private final WebView webView;

        /**
         * Hides the html message.
         */
        private void animateOut() {
            // Slides the web view left, then hides the panel and shows the icon layer.
            Animation animation = createSlideAnimation(0, -displayMetrics.widthPixels);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    htmlContainer.setVisibility(GONE);
                    contentLayout.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The dismiss button disappears as soon as the slide starts.
            dismissButton.setVisibility(GONE);
            // Only the web view moves; the backdrop stays until the slide ends.
            webView.startAnimation(animation);
        }

        /**
         * Shows the html message.
         */
        private void animateIn() {
            // The panel becomes visible before the web view slides in.
            htmlContainer.setVisibility(VISIBLE);
            Animation animation = createSlideAnimation(-displayMetrics.widthPixels, 0);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The dismiss button appears only after the slide finishes.
                    if (dismissButton != null) dismissButton.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            webView.startAnimation(animation);
        }

        /**
         * Toggles the hidden state of the view
         */
        void toggle() {
            // Reads the outer htmlContainer field, which addHtmlView assigns before calling
            // toggle.
            int visibility = htmlContainer.getVisibility();

            if (visibility == VISIBLE) {
                logEventWithState("qg_inapp_toggled", "close");
                animateOut();

                // killOnCollapse hides the whole container at once.
                if (messageJson.optBoolean("killOnCollapse", false)) {
                    hide();
                }

            } else if (visibility == GONE){
                logEventWithState("qg_inapp_toggled", "open");
                // The icon layer is hidden while the HTML panel is open.
                contentLayout.setVisibility(GONE);
                animateIn();

                InAppManager.ActivityState activityState = inAppManager.activityStates.containsKey(context) ?
                        inAppManager.activityStates.get(context) :
                        InAppManager.ActivityState.NOT_CREATED;

                // The id is recorded as expanded only while the activity is resumed.
                if (activityState == InAppManager.ActivityState.RESUMED) {
                    inAppManager.expandedIds.add(messageJson.optLong("notificationId"));
                }
            }
        }

        /**
         * Called from page script as aiqMobileSdk.sendData. Because JavascriptInterface calls
         * arrive on a WebView background thread, the work is posted to the main looper.
         */
        @JavascriptInterface
        public void sendData(final String deepLink,
                             final String eventName,
                             final boolean close,
                             final boolean closePermanent) {
            Handler handler = new Handler(context.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The panel collapses when the element asked to close or carries a link.
                        if (close | !deepLink.isEmpty()) {
                            toggle();
                        }

                        // A page-defined event name is logged with only the notification id.
                        if (!eventName.isEmpty()) {
                            logEvent(eventName);
                        }

                        // A permanent close, or a link combined with killOnDeepLinkClick, hides
                        // the whole container.
                        if (closePermanent | (!deepLink.isEmpty() && messageJson.optBoolean("killOnDeepLinkClick", false))) {
                            hide();
                        }

                        if (closePermanent) {
                            // The permanent-close flag is written into the message JSON, and the
                            // manager is asked to save its campaigns.
                            messageJson.put("closePermanent", true);
                            inAppManager.saveCampaigns();
                        }

                        // An element link opens without a payload or tag. A click with no link and
                        // no close attribute falls back to the message-level link through
                        // handleDeepLink, without toggling.
                        if (!deepLink.isEmpty()) {
                            logEventWithTag("qg_inapp_clicked", null, "");
                            openDeepLink(deepLink, null);
                        } else if (!close && !closePermanent) {
                            handleDeepLink();
                        }

                    } catch (JSONException e) {
                        // JSON failures are printed and the rest of the handler is skipped.
                        e.printStackTrace();
                    }

                }
            });
        }

        private HtmlView(Context context) {
            super(context);

            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            setLayoutParams(params);
            // Centres the web view inside the panel.
            setGravity(Gravity.CENTER);

            webView = new WebView(context);
            webView.setContentDescription("inapp_custom");

            // addView converts these params to RelativeLayout's own type, which is what makes the
            // cast below valid.
            addView(webView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LayoutParams webViewParam = (LayoutParams)webView.getLayoutParams();
            int webviewPadding = Utility.dpToPx(context, 20);
            // A 20 dp margin on each side leaves room for the dismiss button at the corner.
            webViewParam.setMargins(webviewPadding, webviewPadding, webviewPadding, webviewPadding);
            // A wide viewport with overview mode fits the page to the view width.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // The SDK registers its own script interface on this web view as well.
            QG.getInstance(context).addJavaScriptInterface(webView);
            // Exposes this view's JavascriptInterface methods to page script as the global
            // aiqMobileSdk.
            webView.addJavascriptInterface(this, "aiqMobileSdk");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            // Each time a page finishes loading, the script injects a viewport tag and a click
            // listener.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // Locks the page scale at 0.95 and turns off user zooming.
                    webView.loadUrl("javascript:" + "var meta = document.createElement('meta');" +
                            "meta.setAttribute('name', 'viewport');" +
                            "meta.setAttribute('content', 'width=device-width, initial-scale=0.95, maximum-scale=0.95, user-scalable=no');" +
                            "document.getElementsByTagName('head')[0].appendChild(meta);");

                     // A document-level listener cancels the default action, so links do not
                     // navigate. It reads the clicked element's aiq-deeplink, aiq-close,
                     // aiq-close-kill and aiq-event-name attributes and passes them to sendData;
                     // attributes on parent elements are not read.
                     webView.loadUrl("javascript:" + "document.addEventListener('click'," +
                             "function(e) {" +
                             "e.preventDefault();" +
                             "var target = e.target || e.srcElement;" +

                             "var dl = \"\";" +
                             "if (target.hasAttribute(\"aiq-deeplink\")) {" +
                                "dl = target.getAttribute('aiq-deeplink');" +
                             "}" +
                             "var close = target.hasAttribute(\"aiq-close\");" +

                             "var closePermanent = target.hasAttribute('aiq-close-kill');" +

                             "var eventName = \"\";" +
                             "if (target.hasAttribute(\"aiq-event-name\")) {" +
                                "eventName = target.getAttribute(\"aiq-event-name\");" +
                             "}" +

                             "aiqMobileSdk.sendData(dl, eventName, close, closePermanent);" +
                             "},false);");

                    super.onPageFinished(view, url);
                }
            });
            webView.setLongClickable(true);
            // Consuming long clicks stops text selection and context menus in the creative.
            webView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // Before every frame, the dismiss button is placed 18 dp in from the web view's right
            // edge and 18 dp above its top, and brought to the front; returning true lets the
            // frame draw.
            webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    float x = htmlContainer.webView.getX() +
                            htmlContainer.webView.getWidth() -
                            Utility.dpToPx(context, 18);

                    float y = htmlContainer.webView.getY() - Utility.dpToPx(context, 18);
                    dismissButton.setX(x);
                    dismissButton.setY(y);
                    dismissButton.bringToFront();
                    return true;
                }
            });

            // Loads the creative as HTML with an empty base URL; a missing key loads an empty
            // page.
            webView.loadDataWithBaseURL("", messageJson.optString("htmlCreative"), "text/html", "UTF-8", "");

            // Starts collapsed, with a half-transparent black backdrop.
            setVisibility(GONE);
            setBackgroundColor(Color.BLACK);
            getBackground().setAlpha(128);

            // Only one dismiss button is created, and it is added to the outer container so it can
            // sit over the web view's corner.
            if (dismissButton == null) {
                dismissButton = new DismissButton(context);
                dismissButton.setContentDescription("inapp_dismiss_button");
                InAppContainer.this.addView(dismissButton);

                dismissButton.setOnClickListener(InAppContainer.this);
            }

            // The dismiss button stays hidden until animateIn finishes.
            dismissButton.setVisibility(GONE);
            setContentDescription("inapp_html");
        }
    }

    /**
     * Responsible for handling the click events of the view
     */
    class IconView extends AppCompatImageView {

        /**
         * Obtained on each down event and recycled on up or cancel.
         */
        private VelocityTracker velocityTracker;

        /**
         * Raw coordinates of the last down event; -1 until the first one.
         */
        private float downY = -1;

        private float downX = -1;

        /**
         * Movement in pixels that must be exceeded before a touch counts as a drag.
         */
        private final int touchSlop;

        /**
         * Set once the slop is exceeded and cleared when the touch ends.
         */
        private boolean dragging;

        /**
         * Constructs the IconView
         * @param context The current activity context
         */
        public IconView(Context context) {
            super(context);

            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            // The icon is a square iconSize dp on each side.
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            Utility.dpToPx(context, iconSize),
                            Utility.dpToPx(context, iconSize)
                    );

            // These margins are in raw pixels, not dp.
            params.setMargins(padding, 0, padding, 0);
            setLayoutParams(params);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                // The base handler runs first, so click and accessibility state still update.
                super.onTouchEvent(event);

                // Set only on the very first touch, so later drags use the same vertical
                // reference.
                if (dragStartY == null) {
                    dragStartY = event.getRawY() - Utility.dpToPx(context, margin);
                }

                int action = event.getAction();
                float x = event.getRawX();
                float y = event.getRawY();

                // Offsets from the down point use raw screen coordinates, so the layer's own
                // movement does not change them.
                float dX = x - downX;
                float dY = y - downY;
                event.offsetLocation(getTranslationX(), getTranslationY());

                // A new down resets the tracker and the drag origin.
                if (action == MotionEvent.ACTION_DOWN) {

                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }

                    downX = x;
                    downY = y;

                    velocityTracker.addMovement(event);

                } else if (action == MotionEvent.ACTION_MOVE) {

                    // Once the slop is exceeded, dragging stays on until the touch ends. Example:
                    // with a slop of 16 px, a move of 10 by 14 px has length 17.2 and starts a
                    // drag.
                    if (Math.hypot(dX, dY) > touchSlop) {
                        dragging = true;
                    }

                    if (dragging) {
                        // X follows the horizontal offset from the down point, while Y tracks the
                        // finger minus dragStartY.
                        self.slideTo(dX, y - dragStartY);
                    }

                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                    // Releasing a drag runs the close check; a release without a drag counts as a
                    // tap and toggles the panel.
                    if (dragging) {
                        dragging = false;
                        self.onDragEnd();
                    } else {
                        self.toggleView();
                    }

                    // The tracker is released at the end of each gesture.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                // Every event is consumed, so the icon receives the whole gesture.
                return true;
            } catch (Exception e) {
                // Any failure is logged, and the event is reported as unhandled.
                Utility.logFormatted(LogLevel.DEBUG, "InAppContainer", "Exception in onTouchEvent : %s", e);
                return false;
            }
        }

        /**
         * Crops the bitmap into a circle.  Does not downscale any images so cropping of large images is slow.
         * @param bitmap The bitmap to be cropped
         * @return A new circular cropped bitmap
         */
        private Bitmap toCircle(Bitmap bitmap) {

            // The square side is the shorter dimension, and the crop is centred. Example: 300 by
            // 200 gives a 200-pixel square starting at x 50, y 0.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

            Bitmap cropped = Bitmap.createBitmap(
                    bitmap,
                    (bitmap.getWidth() - size) / 2,
                    (bitmap.getHeight() - size) / 2,
                    size,
                    size
            );

            // createBitmap may return the source itself, so the source is recycled only when a new
            // bitmap was made.
            if (cropped != bitmap) {
                bitmap.recycle();
            }

            Bitmap output = Bitmap.createBitmap(
                    size,
                    size,
                    bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();

            // The shader paints the cropped square, and drawCircle keeps only the inscribed
            // circle.
            BitmapShader shader = new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // The circle fills the output, centred at half the side.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            // The intermediate crop is freed once the circle is drawn.
            cropped.recycle();

            return output;
        }

        /**
         * Sets the image to be cropped in circle.
         * @param imageUrl The url of the image.
         * @throws Exception if not a valid bitmap
         */
        private void loadImage(String imageUrl) throws Exception {
            // Downloads on the calling thread; a null result makes bind fail.
            Bitmap bitmap = ImageDownloader.downloadBitmap(context, imageUrl, "qginapp");

            if (bitmap == null) {
                throw new Exception("not a valid bitmap");
            }

            // The downloaded bitmap is handed to toCircle, which may recycle it.
            Bitmap circularBitmap = toCircle(bitmap);
            IconView.this.setImageBitmap(circularBitmap);

            // An empty result still counts as an invalid icon and aborts bind.
            if (circularBitmap == null || circularBitmap.getWidth() == 0 || circularBitmap.getHeight() == 0) {
                throw new Exception("not a valid bitmap");
            }
        }
    }

    /**
     * Drag target shown at the bottom centre of the container while the icon is dragged.
     */
    class CloseButton extends AppCompatImageView {
        private CloseButton(Context context) {
            super(context);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            Utility.dpToPx(context, closeButtonSize),
                            Utility.dpToPx(context, closeButtonSize)
                    );

            // Bottom centre of the container, 100 raw pixels above the bottom edge.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = 100;

            // Looks up the close drawable by name in the host app's package.
            int imageResource = context.getResources().getIdentifier(
                    "qg_close_button",
                    "drawable",
                    context.getPackageName()
            );

            Drawable image = context.getResources().getDrawable(imageResource);

            // Hidden until slideTo shows it during a drag.
            setVisibility(GONE);
            setImageDrawable(image);
            setLayoutParams(params);
        }
    }

    /**
     * Corner button for the HTML panel; HtmlView places it and routes its clicks to
     * InAppContainer.onClick.
     */
    class DismissButton extends AppCompatImageView {
        private DismissButton(Context context) {
            super(context);

            // The button is 36 dp square.
            LayoutParams params =
                    new LayoutParams(
                            Utility.dpToPx(context, 36),
                            Utility.dpToPx(context, 36)
                    );

            // Reuses the same close drawable as the drag target.
            int imageResource = context.getResources().getIdentifier(
                    "qg_close_button",
                    "drawable",
                    context.getPackageName()
            );

            Drawable image = context.getResources().getDrawable(imageResource);

            setImageDrawable(image);
            setLayoutParams(params);
        }
    }

    /**
     * Rebuilds the rounded clip path. Corner flags: 1 top left, 2 top right, 4 bottom right, 8 bottom left.
     */
    private void clipRoundRect(boolean changed,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               RectF rect,
                               Path path,
                               int cornerFlags,
                               float cornerRadius) {
        // Skips the work when no corner is rounded or the bounds are unchanged, keeping the
        // earlier path.
        if (cornerFlags == 0 || !changed) return;

        path.reset();

        float width = right - left;
        float height = bottom - top;

        // The rectangle is in the view's own coordinates, starting at 0,0.
        rect.set(0, 0, width, height);

        // Holds an x and y radius per corner. Example: flags 3 fill the first four entries,
        // rounding only the top corners.
        float[] radii = // Top Left, Top Right, Bottom Right, Bottom Left
                { 0,0, 0,0, 0,0, 0,0 };

        if ((cornerFlags & 1) != 0) {
            radii[0] = radii[1] = cornerRadius;
        }

        if ((cornerFlags & 2) != 0) {
            radii[2] = radii[3] = cornerRadius;
        }

        if ((cornerFlags & 4) != 0) {
            radii[4] = radii[5] = cornerRadius;
        }

        if ((cornerFlags & 8) != 0) {
            radii[6] = radii[7] = cornerRadius;
        }

        // The path is reused by clipCanvas on every draw.
        path.addRoundRect(rect, radii, Path.Direction.CW);
    }

    /**
     * Clips the canvas based on the specified corner flags and path.
     * If corner flags are 0, the canvas is not clipped.
     *
     * @param canvas      The canvas to clip.
     * @param cornerFlags The corner flags specifying which corners to clip.
     * @param path        The path defining the clip region.
     */
    private void clipCanvas(final Canvas canvas, int cornerFlags, Path path) {
        // Views with no rounded corners draw without any clip.
        if (cornerFlags == 0) return;

        // An opaque canvas first gets an offscreen layer at full alpha before the clip is applied.
        if (canvas.isOpaque()) {
            canvas.saveLayerAlpha(
                    0,
                    0,
                    canvas.getWidth(),
                    canvas.getHeight(),
                    255,
                    Canvas.ALL_SAVE_FLAG
            );
        }

        // Everything drawn afterwards is limited to the rounded path.
        canvas.clipPath(path);
    }
}
