/*
 * Edits a working copy of one TextSticker on a screen with a text field and a toolbar that
 * switches between the soft keyboard, a font grid, a text-color grid and a background-color grid.
 * onCreateView builds the copy from the "text_data" argument, or a new default sticker placed on
 * screen, and wires listeners. Each listener writes a change both into the sticker and into the
 * EditText preview, so the two stay in step. The OK button checks that real text was entered, then
 * hands the sticker to the StickerListener. A global layout listener measures the open keyboard's
 * height and gives the panel container that height, so the grids take the keyboard's place.
 */
package com.fennolor.art.studio.textsticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;
import com.fennolor.art.studio.widget.TextStickerEditText;

public class TextStickerFragment extends Fragment
{
    /**
     * Panel ids double as indices into toolbarButtons.
     */
    int PANEL_BG_COLOR = 3;
    int PANEL_COLOR = 2;
    int PANEL_FONT = 1;
    int PANEL_KEYBOARD = 0;

    /**
     * The copy being edited; because copyFrom deep-copies, the sticker passed in the arguments is
     * untouched until OK hands this one out.
     */
    TextSticker sticker;
    GridView colorGrid;
    GridView backgroundColorGrid;
    GridView fontGrid;
    View colorContainer;
    View backgroundColorContainer;

    ImageView keyboardButton;
    ImageView fontButton;
    ImageView colorButton;
    ImageView bgColorButton;
    ImageView alignButton;
    ImageView okButton;

    TextStickerEditText editText;
    /**
     * 0 = left, 1 = center, 2 = right; setAlignment stores the value, so it stays in 0..2 after
     * each align click.
     */
    int alignment = 0;
    FontAdapter mFontAdapter;

    /**
     * May be null; OK then only hides the keyboard.
     */
    StickerListener listener;

    /**
     * Assigned in onCreateView and used by every listener and by onActivityCreated.
     */
    Activity activity;

    /**
     * One shared listener each for the buttons and both seek bars; they pick their action from the
     * view id.
     */
    View.OnClickListener toolbarClickListener = new ToolbarClickListener();
    SeekBar.OnSeekBarChangeListener seekBarListener = new OpacityListener();

    public void setListener(StickerListener l)
    {
        listener = l;
    }

    public interface StickerListener
    {
        void onStickerConfirmed(TextSticker sticker);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Forces the soft keyboard open only when the fragment is already visible; editText must
        // exist, which onCreateView ensures.
        if(isVisible())
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focuses the text field on each resume so typing goes straight into the sticker.
        editText.requestFocus();
    }

    /** 布局初始化*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_canvas_texview, container, false);

        activity = getActivity();

        SeekBar colorOpacityBar = (SeekBar) rootView.findViewById(R.id.seekbar_text_color_opacity);
        colorOpacityBar.setOnSeekBarChangeListener(seekBarListener);

        SeekBar bgcolorOpacityBar = (SeekBar) rootView.findViewById(R.id.seekbar_text_background_color_opacity);
        bgcolorOpacityBar.setOnSeekBarChangeListener(seekBarListener);

        keyboardButton = (ImageView) rootView.findViewById(R.id.text_lib_keyboard);
        fontButton = (ImageView) rootView.findViewById(R.id.text_lib_font);
        colorButton = (ImageView) rootView.findViewById(R.id.text_lib_color);
        bgColorButton = (ImageView) rootView.findViewById(R.id.text_lib_bg_color);
        alignButton = (ImageView) rootView.findViewById(R.id.text_lib_align);
        okButton = (ImageView) rootView.findViewById(R.id.text_lib_ok);

        // Must be filled before any showPanel call, because highlightTool walks every slot. The
        // align and OK buttons are not in the array, so they are never highlighted.
        toolbarButtons[PANEL_KEYBOARD] = keyboardButton;
        toolbarButtons[PANEL_FONT] = fontButton;
        toolbarButtons[PANEL_COLOR] = colorButton;
        toolbarButtons[PANEL_BG_COLOR] = bgColorButton;

        keyboardButton.setOnClickListener(toolbarClickListener);
        fontButton.setOnClickListener(toolbarClickListener);
        colorButton.setOnClickListener(toolbarClickListener);
        bgColorButton.setOnClickListener(toolbarClickListener);
        alignButton.setOnClickListener(toolbarClickListener);
        okButton.setOnClickListener(toolbarClickListener);

        editText = (TextStickerEditText) rootView.findViewById(R.id.text_lib_edittext);
        // Turns off suggestions so the IME commits text directly, and each keystroke reaches
        // TextChangeWatcher as typed.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);

        Bundle args = getArguments();
        if(args != null)
        {
            // The sticker travels as a Serializable, which TextSticker implements.
            TextSticker t = (TextSticker)args.getSerializable("text_data");
            if (t == null)
            {
                // Default placement: horizontally centered for the placeholder text and a third of
                // the way down. For example, width 1080 and bounds 400 give posX 540 - 200 = 340,
                // and height 1920 gives posY 640.
                t = new TextSticker(activity.getResources().getDimension(R.dimen.myFontSize));
                float realWidth = getResources().getDisplayMetrics().widthPixels;
                float realHeight = getResources().getDisplayMetrics().heightPixels;
                Rect bounds = new Rect();
                t.paint.getTextBounds("Preview Text", 0, "Preview Text".length(), bounds);
                t.posX = realWidth/2 -  bounds.width()/2;
                t.posY = realHeight/3f;

                editText.setText("");
                sticker = new TextSticker();
                sticker.copyFrom(t);
            }
            else{
                // Editing a copy keeps the caller's object unchanged if the user leaves without
                // OK.
                sticker = new TextSticker();
                sticker.copyFrom(t);
                // The placeholder is never put into the field, so an unedited sticker opens with
                // an empty field.
                if (sticker.text.equals("Preview Text") == false)
                    editText.setText(sticker.text, TextView.BufferType.EDITABLE);

                // setAlignment expects 0..2 and also sets the preview gravity and the align icon.
                setAlignment(StickerPaint.getAlignment(sticker.paint));
                editText.setTextColor(sticker.paint.getColor());
                if (sticker.text.equals("Preview Text") == false)
                    editText.setText(sticker.text);
                // Reapplies the stored font to the copy so the paint typeface and hasFont are set,
                // then shows the same typeface in the field.
                if (sticker.getFontPath() != null) {
                    sticker.setFont(sticker.getFontPath(), activity);
                    Typeface tf = TypefaceLoader.getTypeface(activity, sticker.getFontPath());
                    if (tf != null) {
                        editText.setTypeface(tf);
                    }
                }
                // Setting progress can call OpacityListener, which writes the same alpha back and
                // refreshes the preview.
                bgcolorOpacityBar.setProgress(sticker.getAlpha());
                colorOpacityBar.setProgress(sticker.paint.getAlpha());
                editText.setBackgroundColor(sticker.getArgbColor());
            }
        }

        colorContainer = rootView.findViewById(R.id.gridViewColorContainer);
        backgroundColorContainer = rootView.findViewById(R.id.gridViewBackgroundColorContainer);

        fontGrid = (GridView)rootView.findViewById(R.id.gridview_font);
        // Grid positions map directly into FontNames.fonts, which FontPickListener indexes by the
        // same position.
        mFontAdapter = new FontAdapter(activity, R.layout.item_row_text_sticker, FontNames.fonts);
        fontGrid.setAdapter(mFontAdapter);
        fontGrid.setOnItemClickListener(new FontPickListener());

        // Dynamically adjust the virtual keyboard height, showing font pick panel with the same height.
        // text sticker setting fragment layout
        final RelativeLayout panelContainer = (RelativeLayout) rootView.findViewById(R.id.text_lib_container);
        // root view of the text sticker setting fragment, must be RelativeLayout
        final RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.text_lib_main_layout);
        // Each layout pass compares the root height with the visible window frame. For example,
        // root 1920 and visible 1100 give 820, taken as the keyboard height and given to the panel
        // container.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mainLayout.getHeight();
                Rect rect = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(rect);
                int heightDiff = height - (rect.bottom - rect.top);
                // A difference of 150 or less is taken to mean the keyboard is closed, so the
                // panel keeps its last height.
                if(heightDiff <= 150) {
                    return;
                } else {
                    // Resizing only on change keeps requestLayout from triggering endless further
                    // layout passes.
                    if(panelContainer.getLayoutParams().height != heightDiff) {
                        panelContainer.getLayoutParams().height = heightDiff;
                        panelContainer.requestLayout();
                    }
                }
            }
        });

        editText.requestFocus();
        // Added after the initial setText calls, so those do not fire the watcher; from here every
        // edit updates sticker.text.
        editText.addTextChangedListener(new TextChangeWatcher());

        /** Touch 向上则显示Panel*/
        editText.setFocusableInTouchMode(true);
        // Returns false, so the field still handles the touch itself.
        editText.setOnTouchListener(new EditTouchListener());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);

        backgroundColorGrid = (GridView) rootView.findViewById(R.id.gridViewBackgroundColor);
        // The grid items are Integer colors, which BgColorPickListener casts back.
        backgroundColorGrid.setAdapter(new ColorAdapter(activity, TextSticker.NO_COLOR));
        backgroundColorGrid.setOnItemClickListener(new BgColorPickListener());

        colorGrid = (GridView) rootView.findViewById(R.id.gridViewColor);
        colorGrid.setAdapter(new ColorAdapter(activity, Color.WHITE));
        colorGrid.setOnItemClickListener(new TextColorPickListener());

        return rootView;
    }

    class ToolbarClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            if (id == R.id.text_lib_font)
            {
                // The keyboard is hidden before the font grid appears so the grid fills the space
                // the keyboard left.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);

                showPanel(PANEL_FONT);
            }
            else if (id == R.id.text_lib_keyboard)
            {
                // The grids are hidden first and then the keyboard is toggled into that same
                // space.
                showPanel(PANEL_KEYBOARD);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            else if (id == R.id.text_lib_color)
            {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);

                showPanel(PANEL_COLOR);
            }
            else if (id == R.id.text_lib_bg_color)
            {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);

                showPanel(PANEL_BG_COLOR);
            }
            else if (id == R.id.text_lib_align)
            {
                // Cycles 0 → 1 → 2 → 0.
                alignment++;
                setAlignment(alignment%3);
            }
            else if (id == R.id.text_lib_ok)
            {
                String text = sticker.text;
                // The comparison ignores case, so typing "preview text" by hand is also rejected
                // as no text.
                if (text.compareToIgnoreCase("Preview Text") == 0 || text.length() == 0)
                {
                    if (activity == null)
                        activity = getActivity();

                    Toast toast = Toast.makeText(activity, getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();

                    return;
                }

                if (text.length() == 0) {
                    sticker.text = "Preview Text";
                }
                else{
                    sticker.text = text;
                }
                // The same sticker object is passed out, so the receiver holds the live copy this
                // fragment edits.
                if(listener != null)
                {
                    listener.onStickerConfirmed(sticker);
                }

                // Hides the keyboard only; the fragment does not remove itself here.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }
    }

    class TextColorPickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // applyColor keeps the paint's alpha, so the opacity already chosen on the text slider
            // carries over to the new color.
            int color = sticker.applyColor((Integer) colorGrid.getItemAtPosition(position));
            editText.setTextColor(color);
        }
    }

    class BgColorPickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Stores the RGB only; getArgbColor merges it with the background alpha, and the
            // NO_COLOR item shows a transparent background.
            sticker.setColor((Integer) backgroundColorGrid.getItemAtPosition(position));

            editText.setBackgroundColor(sticker.getArgbColor());
        }
    }

    class EditTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getAction();
            // Finger-up on the field switches back to the keyboard panel and hides any open grid.
            if (MotionEvent.ACTION_UP == action)
            {
                showPanel(PANEL_KEYBOARD);
            }
            return false;
        }
    }

    class FontPickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The typeface is loaded separately for the preview, while setFont loads it for the
            // sticker's paint; a failed load leaves the preview font unchanged.
            Typeface _tf = TypefaceLoader.getTypeface(activity, FontNames.fonts[position]);
            if (_tf != null)
            {
                editText.setTypeface(_tf);
            }
            sticker.setFont(FontNames.fonts[position], activity);
        }
    }

    class TextChangeWatcher implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String text;
            // Any non-empty input is stored as typed. An emptied field stores the placeholder,
            // which OK then rejects.
            if (s.toString().compareToIgnoreCase("") != 0)
            {
                text = s.toString();
            }
            else
            {
                text = "Preview Text";
            }

            sticker.text = text;
        }
    }

    class OpacityListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            int id = seekBar.getId();
            if (id == R.id.seekbar_text_color_opacity)
            {
                // Accepts only values that fit an 8-bit alpha channel.
                if (progress >= 0 && progress <= 255)
                {
                    // Text opacity lives in the paint's alpha, and reading the paint color back
                    // gives the preview the combined ARGB.
                    sticker.paint.setAlpha(progress);
                    editText.setTextColor(sticker.paint.getColor());
                }
            }
            else if (id == R.id.seekbar_text_background_color_opacity)
            {
                if (progress >= 0 && progress <= 255)
                {
                    // Background opacity lives in the sticker's own alpha, separate from the text.
                    sticker.setAlpha(progress);
                    editText.setBackgroundColor(sticker.getArgbColor());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

    /**
     * Four slots indexed by the PANEL_ ids, filled in onCreateView.
     */
    View toolbarButtons[] = new View[4];

    /**
     * Resets every button to the normal selector, then marks current. current must be 0..3, and
     * all four slots must be filled first.
     */
    void highlightTool(int current)
    {
        if (toolbarButtons != null)
        {
            for (View v : toolbarButtons)
            {
                v.setBackgroundResource(R.drawable.text_lib_toolbar_button_selector);
            }
            toolbarButtons[current].setBackgroundResource(R.color.text_toolbar_button_bg_pressed);
        }
    }

    /** 清理资源*/
    @Override
    public void onDestroyView()
    {
        // Clears each font item and then the list, so the adapter drops its references when the
        // view goes away.
        if(mFontAdapter!=null) {
            if(mFontAdapter.items!=null) {
                int size = mFontAdapter.items.size();
                for(int i = 0; i < size; i++) {
                    mFontAdapter.items.set(i, null);
                }
            }
            mFontAdapter.items=null;
        }
        super.onDestroyView();
    }

    /** Fragment 绑定activity*/
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * The keyboard panel hides all three grids so the space is free for the soft keyboard, but it
     * does not open the keyboard itself. Any other value changes nothing.
     */
    void showPanel(int panel)
    {
        if (panel == PANEL_KEYBOARD)
        {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            backgroundColorContainer.setVisibility(View.GONE);
            highlightTool(PANEL_KEYBOARD);
        }
        else if (panel == PANEL_FONT)
        {
            fontGrid.setVisibility(View.VISIBLE);
            colorContainer.setVisibility(View.GONE);
            backgroundColorContainer.setVisibility(View.GONE);
            highlightTool(PANEL_FONT);
        }
        else if (panel == PANEL_COLOR)
        {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.VISIBLE);
            backgroundColorContainer.setVisibility(View.GONE);
            highlightTool(PANEL_COLOR);
        }
        else if (panel == PANEL_BG_COLOR)
        {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            backgroundColorContainer.setVisibility(View.VISIBLE);
            highlightTool(PANEL_BG_COLOR);
        }
    }

    /**
     * Any value other than 1 or 2 falls back to left. The preview gravity, the sticker paint and
     * the button icon change together, so the rendered sticker matches what was edited.
     */
    void setAlignment(int alignment)
    {
        this.alignment = alignment;

        Paint.Align align = Paint.Align.LEFT;
        int gravity = Gravity.LEFT;
        int alignmentResource = R.drawable.ic_text_lib_align_left;

        if (alignment == 1)
        {
            align = Paint.Align.CENTER;
            gravity = Gravity.CENTER;
            alignmentResource = R.drawable.ic_text_lib_align_center;
        }
        if (alignment == 2)
        {
            align = Paint.Align.RIGHT;
            gravity = Gravity.RIGHT;
            alignmentResource = R.drawable.ic_text_lib_align_right;
        }

        editText.setGravity(gravity);
        sticker.paint.setTextAlign(align);
        alignButton.setImageResource(alignmentResource);
    }
}
