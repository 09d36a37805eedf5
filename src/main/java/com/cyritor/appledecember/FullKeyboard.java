/*
 * Builds an on-screen keyboard view from an inflated layout with two panels: a letters-and-digits
 * panel (mainLayout1) and a symbols panel (mainLayout2), with only one shown at a time. Every key
 * is wired to the single onClick, which dispatches on the clicked view's id. Panel and case keys
 * swap panels or letter case, clear and delete edit text through the InputConnection, and next,
 * previous and connect are forwarded to host callbacks. Any other key commits the string stored
 * for its id in keyValues. keyValues and the letter labels must be changed together on every case
 * switch, and setInputConnection must be called before any key has an effect.
 */
package com.cyritor.appledecember;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The keyboard is its own click listener, so the view id is the only thing onClick uses to tell
 * the keys of both panels apart.
 */
public class FullKeyboard extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "FullKeyboard";

    /**
     * Target of all text edits; onClick returns at once while this is null, so even panel switches
     * and host callbacks wait until setInputConnection has been called.
     */
    InputConnection inputConnection;

    /**
     * Letters-and-digits panel; init shows it first, and it is hidden whenever mainLayout2 is
     * shown.
     */
    LinearLayout mainLayout1;

    LinearLayout mainLayout2;

    /**
     * Maps a key's view id to the text it commits. It is rebuilt from scratch on every case
     * change, so after a switch to upper case the id numeric_a maps to "A" rather than "a".
     */
    SparseArray<String> keyValues = new SparseArray<>();

    /**
     * Only stored and returned through its getter and setter; nothing else in this class reads or
     * changes it.
     */
    String currentFocusItem = null;

    // ALL KEYBOARDS START
    Button numeric1;
    /**
     * Letters-panel buttons, filled by initializeAllKeyboard once the layout has been inflated.
     */
    Button numeric2;
    Button numeric3;
    Button numeric4;
    Button numeric5;
    Button numeric6;
    Button numeric7;
    Button numeric8;
    Button numeric9;
    Button numeric0;

    Button letterKeyA;
    Button letterKeyB;
    Button letterKeyC;
    Button letterKeyD;
    Button letterKeyE;
    Button letterKeyF;
    Button letterKeyG;
    Button letterKeyH;
    Button letterKeyI;
    Button letterKeyJ;
    Button letterKeyK;
    Button letterKeyL;
    Button letterKeyM;
    Button letterKeyN;
    Button letterKeyO;
    Button letterKeyP;
    Button letterKeyQ;
    Button letterKeyR;
    Button letterKeyS;
    Button letterKeyT;
    Button letterKeyU;
    Button letterKeyV;
    Button letterKeyW;
    Button letterKeyX;
    Button letterKeyY;
    Button letterKeyZ;

    Button comma1;
    Button dot1;
    Button underscore1;
    Button attherate1;
    Button alphaCase1;
    Button symbols1;
    Button space1;
    Button clear1;
    Button delete1;
    Button prev1;
    Button next1;
    Button connect1;
    // ALL KEYBOARDS END


    // SYMBOLS KEYBOARD START
    Button numeric11, numeric12, numeric13, numeric14, numeric15, numeric16, numeric17, numeric18, numeric19, numeric20;
    /**
     * Symbols-panel buttons, filled by initializeSymbolKeyboard; their view ids carry a _1 suffix,
     * which onClick uses to match keys such as clear or delete on either panel.
     */
    Button dash11, plus11, colon11, semiColon11, openBracket11, closeBracket11, dollar11, and11, doubleCorse11, questionMark11, openCurleyBracket11, closeCurleyBracket11, openSquareBracket11, closeSquareBracket11, exclamationMark11, percentage11, power11, multiply11, division11, hash11, lessThan1, greaterThan1, equalTo1, euro11, singleCorse11, tilda11, comma11, dot11, underScore11, atTheRate11;
    Button alphaLargeCase11, alphaSmallCase11, space11, clear11, delete11, prev11, next11, connect11;
    // SYMBOLS KEYBOARD END

    symbolsButtonClickListener symbolsListener;
    /**
     * Each listener is the hosting context cast to the matching interface in init.
     */
    nextButtonClickListener nextListener;
    prevButtonClickListener prevListener;
    connectButtonClickListener connectListener;

    public FullKeyboard(Context context) {
        // Each constructor delegates down to the three-argument one, so init runs exactly once
        // whichever is used.
        this(context, null, 0);
    }

    public FullKeyboard(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullKeyboard(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // The child views exist only after init has inflated the layout, so nothing in this class
        // can touch a button before this call.
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view (third argument true) puts the layout's views under the keyboard,
        // which is why the findViewById calls on this view can find them.
        inflater.inflate(R.layout.full_key_board, this, true);

        mainLayout1 = (LinearLayout) findViewById(R.id.main_layout_1);
        mainLayout2 = (LinearLayout) findViewById(R.id.main_layout_2);
        // The keyboard opens on the letters panel; the symbols panel stays GONE until the symbols
        // key is pressed.
        mainLayout1.setVisibility(VISIBLE);
        mainLayout2.setVisibility(GONE);

        // Buttons must be looked up before focus links and click listeners are set, because those
        // steps dereference the fields directly.
        initializeAllKeyboard();
        initializeSymbolKeyboard();

        setLeftRightUpDownFocuses();

        // "ABC" pairs with the lower-case values loaded by addSmallValueToSparseArray below; the
        // label names the case the toggle key switches to.
        alphaCase1.setText("ABC");

        setClickListenersToAllKeyboard();
        setClickListenersToSymbolKeyboard();

        // Loads the lower-case letter mapping together with the symbol entries, matching the "ABC"
        // label set above.
        addSmallValueToSparseArray();

        // the hosting context is expected to implement all listener interfaces
        symbolsListener = (symbolsButtonClickListener) context;
        // A context that does not implement one of these interfaces makes the cast throw
        // ClassCastException, so the view can only be built inside such a host.
        nextListener = (nextButtonClickListener) context;
        prevListener = (prevButtonClickListener) context;
        connectListener = (connectButtonClickListener) context;
    }

    /**
     * Makes D-pad navigation wrap around each row: the last key of a row moves right to the first
     * key, and the first key moves left to the last. In the letters panel the row ends are 0/1,
     * j/a, t/k, attherate/u, delete/change-case and connect/previous.
     */
    private void setLeftRightUpDownFocuses() {
        // ids right

        numeric0.setNextFocusRightId(R.id.numeric_1);
        letterKeyJ.setNextFocusRightId(R.id.numeric_a);
        letterKeyT.setNextFocusRightId(R.id.numeric_k);
        attherate1.setNextFocusRightId(R.id.numeric_u);
        delete1.setNextFocusRightId(R.id.numeric_change_case);
        connect1.setNextFocusRightId(R.id.numeric_previous);

        // The same wrap-around for the symbols-panel rows, for example numeric20 moving right to
        // numeric_11.
        numeric20.setNextFocusRightId(R.id.numeric_11);
        questionMark11.setNextFocusRightId(R.id.numeric_dash_1);
        hash11.setNextFocusRightId(R.id.numeric_open_curley_bracket_1);
        atTheRate11.setNextFocusRightId(R.id.numeric_less_than_1);
        delete11.setNextFocusRightId(R.id.numeric_large_case_1);
        connect11.setNextFocusRightId(R.id.numeric_previous_1);

        // ids left

        numeric1.setNextFocusLeftId(R.id.numeric_0);
        letterKeyA.setNextFocusLeftId(R.id.numeric_j);
        letterKeyK.setNextFocusLeftId(R.id.numeric_t);
        letterKeyU.setNextFocusLeftId(R.id.numeric_attherate);
        alphaCase1.setNextFocusLeftId(R.id.numeric_delete);
        prev1.setNextFocusLeftId(R.id.numeric_connect);

        numeric11.setNextFocusLeftId(R.id.numeric_20);
        dash11.setNextFocusLeftId(R.id.numeric_question_mark_1);
        openCurleyBracket11.setNextFocusLeftId(R.id.numeric_hash_1);
        lessThan1.setNextFocusLeftId(R.id.numeric_attherate_1);
        alphaLargeCase11.setNextFocusLeftId(R.id.numeric_delete_1);
        prev11.setNextFocusLeftId(R.id.numeric_connect_1);
    }

    /**
     * Looks up the letters-panel buttons by id. The letter ids also use the numeric_ prefix, and
     * the map builders and onClick refer to the same ids.
     */
    private void initializeAllKeyboard() {

        numeric1 = (Button) findViewById(R.id.numeric_1);
        numeric2 = (Button) findViewById(R.id.numeric_2);
        numeric3 = (Button) findViewById(R.id.numeric_3);
        numeric4 = (Button) findViewById(R.id.numeric_4);
        numeric5 = (Button) findViewById(R.id.numeric_5);
        numeric6 = (Button) findViewById(R.id.numeric_6);
        numeric7 = (Button) findViewById(R.id.numeric_7);
        numeric8 = (Button) findViewById(R.id.numeric_8);
        numeric9 = (Button) findViewById(R.id.numeric_9);
        numeric0 = (Button) findViewById(R.id.numeric_0);

        letterKeyA = (Button) findViewById(R.id.numeric_a);
        letterKeyB = (Button) findViewById(R.id.numeric_b);
        letterKeyC = (Button) findViewById(R.id.numeric_c);
        letterKeyD = (Button) findViewById(R.id.numeric_d);
        letterKeyE = (Button) findViewById(R.id.numeric_e);
        letterKeyF = (Button) findViewById(R.id.numeric_f);
        letterKeyG = (Button) findViewById(R.id.numeric_g);
        letterKeyH = (Button) findViewById(R.id.numeric_h);
        letterKeyI = (Button) findViewById(R.id.numeric_i);
        letterKeyJ = (Button) findViewById(R.id.numeric_j);
        letterKeyK = (Button) findViewById(R.id.numeric_k);
        letterKeyL = (Button) findViewById(R.id.numeric_l);
        letterKeyM = (Button) findViewById(R.id.numeric_m);
        letterKeyN = (Button) findViewById(R.id.numeric_n);
        letterKeyO = (Button) findViewById(R.id.numeric_o);
        letterKeyP = (Button) findViewById(R.id.numeric_p);
        letterKeyQ = (Button) findViewById(R.id.numeric_q);
        letterKeyR = (Button) findViewById(R.id.numeric_r);
        letterKeyS = (Button) findViewById(R.id.numeric_s);
        letterKeyT = (Button) findViewById(R.id.numeric_t);
        letterKeyU = (Button) findViewById(R.id.numeric_u);
        letterKeyV = (Button) findViewById(R.id.numeric_v);
        letterKeyW = (Button) findViewById(R.id.numeric_w);
        letterKeyX = (Button) findViewById(R.id.numeric_x);
        letterKeyY = (Button) findViewById(R.id.numeric_y);
        letterKeyZ = (Button) findViewById(R.id.numeric_z);

        comma1 = (Button) findViewById(R.id.numeric_comma);
        dot1 = (Button) findViewById(R.id.numeric_dot);
        underscore1 = (Button) findViewById(R.id.numeric_underscore);
        attherate1 = (Button) findViewById(R.id.numeric_attherate);
        // This key toggles letter case; its label is changed in onClick, while the letter labels
        // are what onClick reads to decide the current case.
        alphaCase1 = (Button) findViewById(R.id.numeric_change_case);
        symbols1 = (Button) findViewById(R.id.numeric_symbols);
        space1 = (Button) findViewById(R.id.numeric_space);
        clear1 = (Button) findViewById(R.id.numeric_clear);
        delete1 = (Button) findViewById(R.id.numeric_delete);
        prev1 = (Button) findViewById(R.id.numeric_previous);
        next1 = (Button) findViewById(R.id.numeric_next);
        connect1 = (Button) findViewById(R.id.numeric_connect);


    }

    /**
     * Looks up the symbols-panel buttons; it depends on the same inflated layout, so it must run
     * after the inflate in init.
     */
    private void initializeSymbolKeyboard() {

        numeric11 = (Button) findViewById(R.id.numeric_11);
        numeric12 = (Button) findViewById(R.id.numeric_12);
        numeric13 = (Button) findViewById(R.id.numeric_13);
        numeric14 = (Button) findViewById(R.id.numeric_14);
        numeric15 = (Button) findViewById(R.id.numeric_15);
        numeric16 = (Button) findViewById(R.id.numeric_16);
        numeric17 = (Button) findViewById(R.id.numeric_17);
        numeric18 = (Button) findViewById(R.id.numeric_18);
        numeric19 = (Button) findViewById(R.id.numeric_19);
        numeric20 = (Button) findViewById(R.id.numeric_20);

        dash11 = (Button) findViewById(R.id.numeric_dash_1);
        plus11 = (Button) findViewById(R.id.numeric_plus_1);
        colon11 = (Button) findViewById(R.id.numeric_colon_1);
        semiColon11 = (Button) findViewById(R.id.numeric_semicolon_1);
        openBracket11 = (Button) findViewById(R.id.numeric_open_bracket_1);
        closeBracket11 = (Button) findViewById(R.id.numeric_close_bracket_1);
        dollar11 = (Button) findViewById(R.id.numeric_dollar_1);
        and11 = (Button) findViewById(R.id.numeric_and_1);
        doubleCorse11 = (Button) findViewById(R.id.numeric_double_corse_1);
        questionMark11 = (Button) findViewById(R.id.numeric_question_mark_1);
        openCurleyBracket11 = (Button) findViewById(R.id.numeric_open_curley_bracket_1);
        closeCurleyBracket11 = (Button) findViewById(R.id.numeric_close_curley_bracket_1);
        openSquareBracket11 = (Button) findViewById(R.id.numeric_open_square_bracket_1);
        closeSquareBracket11 = (Button) findViewById(R.id.numeric_close_square_bracket_1);
        exclamationMark11 = (Button) findViewById(R.id.numeric_exclamation_mark_1);
        percentage11 = (Button) findViewById(R.id.numeric_percentage_1);
        power11 = (Button) findViewById(R.id.numeric_power_of_1);
        multiply11 = (Button) findViewById(R.id.numeric_multiply_1);
        division11 = (Button) findViewById(R.id.numeric_division_1);
        hash11 = (Button) findViewById(R.id.numeric_hash_1);
        lessThan1 = (Button) findViewById(R.id.numeric_less_than_1);
        greaterThan1 = (Button) findViewById(R.id.numeric_greater_than_1);
        equalTo1 = (Button) findViewById(R.id.numeric_equal_to_1);
        euro11 = (Button) findViewById(R.id.numeric_euro_1);
        singleCorse11 = (Button) findViewById(R.id.numeric_single_corse_1);
        tilda11 = (Button) findViewById(R.id.numeric_tilda_1);

        comma11 = (Button) findViewById(R.id.numeric_comma_1);
        dot11 = (Button) findViewById(R.id.numeric_dot_1);
        underScore11 = (Button) findViewById(R.id.numeric_underscore_1);
        atTheRate11 = (Button) findViewById(R.id.numeric_attherate_1);
        // The symbols panel has separate keys for returning with upper- or lower-case letters, and
        // onClick handles each of them differently.
        alphaLargeCase11 = (Button) findViewById(R.id.numeric_large_case_1);
        alphaSmallCase11 = (Button) findViewById(R.id.numeric_small_case_1);
        space11 = (Button) findViewById(R.id.numeric_space_1);
        clear11 = (Button) findViewById(R.id.numeric_clear_1);
        delete11 = (Button) findViewById(R.id.numeric_delete_1);
        prev11 = (Button) findViewById(R.id.numeric_previous_1);
        next11 = (Button) findViewById(R.id.numeric_next_1);
        connect11 = (Button) findViewById(R.id.numeric_connect_1);


    }

    /**
     * Routes every letters-panel key to onClick; a key left out here would do nothing when
     * pressed.
     */
    private void setClickListenersToAllKeyboard() {
        numeric1.setOnClickListener(this);
        numeric2.setOnClickListener(this);
        numeric3.setOnClickListener(this);
        numeric4.setOnClickListener(this);
        numeric5.setOnClickListener(this);
        numeric6.setOnClickListener(this);
        numeric7.setOnClickListener(this);
        numeric8.setOnClickListener(this);
        numeric9.setOnClickListener(this);
        numeric0.setOnClickListener(this);

        letterKeyA.setOnClickListener(this);
        letterKeyB.setOnClickListener(this);
        letterKeyC.setOnClickListener(this);
        letterKeyD.setOnClickListener(this);
        letterKeyE.setOnClickListener(this);
        letterKeyF.setOnClickListener(this);
        letterKeyG.setOnClickListener(this);
        letterKeyH.setOnClickListener(this);
        letterKeyI.setOnClickListener(this);
        letterKeyJ.setOnClickListener(this);
        letterKeyK.setOnClickListener(this);
        letterKeyL.setOnClickListener(this);
        letterKeyM.setOnClickListener(this);
        letterKeyN.setOnClickListener(this);
        letterKeyO.setOnClickListener(this);
        letterKeyP.setOnClickListener(this);
        letterKeyQ.setOnClickListener(this);
        letterKeyR.setOnClickListener(this);
        letterKeyS.setOnClickListener(this);
        letterKeyT.setOnClickListener(this);
        letterKeyU.setOnClickListener(this);
        letterKeyV.setOnClickListener(this);
        letterKeyW.setOnClickListener(this);
        letterKeyX.setOnClickListener(this);
        letterKeyY.setOnClickListener(this);
        letterKeyZ.setOnClickListener(this);

        comma1.setOnClickListener(this);
        dot1.setOnClickListener(this);
        underscore1.setOnClickListener(this);
        attherate1.setOnClickListener(this);
        alphaCase1.setOnClickListener(this);
        symbols1.setOnClickListener(this);
        space1.setOnClickListener(this);
        clear1.setOnClickListener(this);
        delete1.setOnClickListener(this);
        prev1.setOnClickListener(this);
        next1.setOnClickListener(this);
        connect1.setOnClickListener(this);

    }

    /**
     * Same wiring for the symbols panel; both case-return keys are included, since each has its
     * own branch in onClick.
     */
    private void setClickListenersToSymbolKeyboard() {
        numeric11.setOnClickListener(this);
        numeric12.setOnClickListener(this);
        numeric13.setOnClickListener(this);
        numeric14.setOnClickListener(this);
        numeric15.setOnClickListener(this);
        numeric16.setOnClickListener(this);
        numeric17.setOnClickListener(this);
        numeric18.setOnClickListener(this);
        numeric19.setOnClickListener(this);
        numeric20.setOnClickListener(this);

        dash11.setOnClickListener(this);
        plus11.setOnClickListener(this);
        colon11.setOnClickListener(this);
        semiColon11.setOnClickListener(this);
        openBracket11.setOnClickListener(this);
        closeBracket11.setOnClickListener(this);
        dollar11.setOnClickListener(this);
        and11.setOnClickListener(this);
        doubleCorse11.setOnClickListener(this);
        questionMark11.setOnClickListener(this);
        openCurleyBracket11.setOnClickListener(this);
        closeCurleyBracket11.setOnClickListener(this);
        openSquareBracket11.setOnClickListener(this);
        closeSquareBracket11.setOnClickListener(this);
        exclamationMark11.setOnClickListener(this);
        percentage11.setOnClickListener(this);
        power11.setOnClickListener(this);
        multiply11.setOnClickListener(this);
        division11.setOnClickListener(this);
        hash11.setOnClickListener(this);
        lessThan1.setOnClickListener(this);
        greaterThan1.setOnClickListener(this);
        equalTo1.setOnClickListener(this);
        euro11.setOnClickListener(this);
        singleCorse11.setOnClickListener(this);
        tilda11.setOnClickListener(this);

        comma11.setOnClickListener(this);
        dot11.setOnClickListener(this);
        underScore11.setOnClickListener(this);
        atTheRate11.setOnClickListener(this);
        alphaSmallCase11.setOnClickListener(this);
        alphaLargeCase11.setOnClickListener(this);
        space11.setOnClickListener(this);
        clear11.setOnClickListener(this);
        delete11.setOnClickListener(this);
        prev11.setOnClickListener(this);
        next11.setOnClickListener(this);
        connect11.setOnClickListener(this);
    }

    /**
     * Rebuilds keyValues for lower-case letters. Entries for the control keys (change case,
     * symbols, clear, delete, previous, next, connect) are stored, but onClick matches those ids
     * before it reaches the lookup, so these strings are never committed.
     */
    private void addSmallValueToSparseArray() {

        // Clearing removes the previous case's letter entries so that no id keeps a stale value;
        // the symbol entries wiped here are put back at the end.
        keyValues.clear();

        keyValues.put(R.id.numeric_1, "1");
        keyValues.put(R.id.numeric_2, "2");
        keyValues.put(R.id.numeric_3, "3");
        keyValues.put(R.id.numeric_4, "4");
        keyValues.put(R.id.numeric_5, "5");
        keyValues.put(R.id.numeric_6, "6");
        keyValues.put(R.id.numeric_7, "7");
        keyValues.put(R.id.numeric_8, "8");
        keyValues.put(R.id.numeric_9, "9");
        keyValues.put(R.id.numeric_0, "0");

        keyValues.put(R.id.numeric_a, "a");
        keyValues.put(R.id.numeric_b, "b");
        keyValues.put(R.id.numeric_c, "c");
        keyValues.put(R.id.numeric_d, "d");
        keyValues.put(R.id.numeric_e, "e");
        keyValues.put(R.id.numeric_f, "f");
        keyValues.put(R.id.numeric_g, "g");
        keyValues.put(R.id.numeric_h, "h");
        keyValues.put(R.id.numeric_i, "i");
        keyValues.put(R.id.numeric_j, "j");
        keyValues.put(R.id.numeric_k, "k");
        keyValues.put(R.id.numeric_l, "l");
        keyValues.put(R.id.numeric_m, "m");
        keyValues.put(R.id.numeric_n, "n");
        keyValues.put(R.id.numeric_o, "o");
        keyValues.put(R.id.numeric_p, "p");
        keyValues.put(R.id.numeric_q, "q");
        keyValues.put(R.id.numeric_r, "r");
        keyValues.put(R.id.numeric_s, "s");
        keyValues.put(R.id.numeric_t, "t");
        keyValues.put(R.id.numeric_u, "u");
        keyValues.put(R.id.numeric_v, "v");
        keyValues.put(R.id.numeric_w, "w");
        keyValues.put(R.id.numeric_x, "x");
        keyValues.put(R.id.numeric_y, "y");
        keyValues.put(R.id.numeric_z, "z");

        keyValues.put(R.id.numeric_comma, ",");
        keyValues.put(R.id.numeric_dot, ".");
        keyValues.put(R.id.numeric_underscore, "_");
        keyValues.put(R.id.numeric_attherate, "@");
        keyValues.put(R.id.numeric_change_case, "abc");
        keyValues.put(R.id.numeric_symbols, "+=?");
        keyValues.put(R.id.numeric_space, " ");
        keyValues.put(R.id.numeric_clear, "clear");
        keyValues.put(R.id.numeric_delete, "delete");
        keyValues.put(R.id.numeric_previous, "prev");
        keyValues.put(R.id.numeric_next, "next");
        keyValues.put(R.id.numeric_connect, "connect");

        // Symbol values do not depend on letter case, so both builders append the same set after
        // clearing.
        addSymbolsKeyboardPlease();

    }

    /**
     * Same as addSmallValueToSparseArray except that the letters map to upper case, for example
     * numeric_q to "Q".
     */
    private void addLargeValueToSparseArray() {

        keyValues.clear();

        keyValues.put(R.id.numeric_1, "1");
        keyValues.put(R.id.numeric_2, "2");
        keyValues.put(R.id.numeric_3, "3");
        keyValues.put(R.id.numeric_4, "4");
        keyValues.put(R.id.numeric_5, "5");
        keyValues.put(R.id.numeric_6, "6");
        keyValues.put(R.id.numeric_7, "7");
        keyValues.put(R.id.numeric_8, "8");
        keyValues.put(R.id.numeric_9, "9");
        keyValues.put(R.id.numeric_0, "0");

        keyValues.put(R.id.numeric_a, "A");
        keyValues.put(R.id.numeric_b, "B");
        keyValues.put(R.id.numeric_c, "C");
        keyValues.put(R.id.numeric_d, "D");
        keyValues.put(R.id.numeric_e, "E");
        keyValues.put(R.id.numeric_f, "F");
        keyValues.put(R.id.numeric_g, "G");
        keyValues.put(R.id.numeric_h, "H");
        keyValues.put(R.id.numeric_i, "I");
        keyValues.put(R.id.numeric_j, "J");
        keyValues.put(R.id.numeric_k, "K");
        keyValues.put(R.id.numeric_l, "L");
        keyValues.put(R.id.numeric_m, "M");
        keyValues.put(R.id.numeric_n, "N");
        keyValues.put(R.id.numeric_o, "O");
        keyValues.put(R.id.numeric_p, "P");
        keyValues.put(R.id.numeric_q, "Q");
        keyValues.put(R.id.numeric_r, "R");
        keyValues.put(R.id.numeric_s, "S");
        keyValues.put(R.id.numeric_t, "T");
        keyValues.put(R.id.numeric_u, "U");
        keyValues.put(R.id.numeric_v, "V");
        keyValues.put(R.id.numeric_w, "W");
        keyValues.put(R.id.numeric_x, "X");
        keyValues.put(R.id.numeric_y, "Y");
        keyValues.put(R.id.numeric_z, "Z");

        keyValues.put(R.id.numeric_comma, ",");
        keyValues.put(R.id.numeric_dot, ".");
        keyValues.put(R.id.numeric_underscore, "_");
        keyValues.put(R.id.numeric_attherate, "@");
        keyValues.put(R.id.numeric_change_case, "abc");
        keyValues.put(R.id.numeric_symbols, "+=?");
        keyValues.put(R.id.numeric_space, " ");
        keyValues.put(R.id.numeric_clear, "clear");
        keyValues.put(R.id.numeric_delete, "delete");
        keyValues.put(R.id.numeric_previous, "prev");
        keyValues.put(R.id.numeric_next, "next");
        keyValues.put(R.id.numeric_connect, "connect");

        addSymbolsKeyboardPlease();
    }

    /**
     * Adds the symbols-panel values to keyValues without clearing, so it must run after a builder
     * has cleared and refilled the letters-panel entries.
     */
    private void addSymbolsKeyboardPlease() {
        keyValues.put(R.id.numeric_11, "1");
        keyValues.put(R.id.numeric_12, "2");
        keyValues.put(R.id.numeric_13, "3");
        keyValues.put(R.id.numeric_14, "4");
        keyValues.put(R.id.numeric_15, "5");
        keyValues.put(R.id.numeric_16, "6");
        keyValues.put(R.id.numeric_17, "7");
        keyValues.put(R.id.numeric_18, "8");
        keyValues.put(R.id.numeric_19, "9");
        keyValues.put(R.id.numeric_20, "0");

        keyValues.put(R.id.numeric_dash_1, "-");
        keyValues.put(R.id.numeric_plus_1, "+");
        keyValues.put(R.id.numeric_colon_1, ":");
        keyValues.put(R.id.numeric_semicolon_1, ";");
        keyValues.put(R.id.numeric_open_bracket_1, "(");
        keyValues.put(R.id.numeric_close_bracket_1, ")");
        keyValues.put(R.id.numeric_dollar_1, "$");
        keyValues.put(R.id.numeric_and_1, "&");
        // The escaped quote commits a single double-quote character.
        keyValues.put(R.id.numeric_double_corse_1, "\"");
        keyValues.put(R.id.numeric_question_mark_1, "?");
        keyValues.put(R.id.numeric_open_curley_bracket_1, "{");
        keyValues.put(R.id.numeric_close_curley_bracket_1, "}");
        keyValues.put(R.id.numeric_open_square_bracket_1, "[");
        keyValues.put(R.id.numeric_close_square_bracket_1, "]");
        keyValues.put(R.id.numeric_exclamation_mark_1, "!");
        keyValues.put(R.id.numeric_percentage_1, "%");
        keyValues.put(R.id.numeric_power_of_1, "^");
        keyValues.put(R.id.numeric_multiply_1, "*");
        keyValues.put(R.id.numeric_division_1, "/");
        keyValues.put(R.id.numeric_hash_1, "#");
        keyValues.put(R.id.numeric_less_than_1, "<");
        keyValues.put(R.id.numeric_greater_than_1, ">");
        keyValues.put(R.id.numeric_equal_to_1, "=");
        // The escape is the euro sign, matching the key's name.
        keyValues.put(R.id.numeric_euro_1, "\u20ac");
        keyValues.put(R.id.numeric_single_corse_1, "'");
        keyValues.put(R.id.numeric_tilda_1, "~");

        keyValues.put(R.id.numeric_comma_1, ",");
        keyValues.put(R.id.numeric_dot_1, ".");
        keyValues.put(R.id.numeric_underscore_1, "_");
        keyValues.put(R.id.numeric_attherate_1, "@");
        // Like the control entries above, these two ids are handled by their own branches in
        // onClick and never reach the lookup.
        keyValues.put(R.id.numeric_large_case_1, "ABC");
        keyValues.put(R.id.numeric_small_case_1, "abc");
        keyValues.put(R.id.numeric_space_1, " ");
        keyValues.put(R.id.numeric_clear_1, "clear");
        keyValues.put(R.id.numeric_delete_1, "delete");
        keyValues.put(R.id.numeric_previous_1, "prev");
        keyValues.put(R.id.numeric_next_1, "next");
        keyValues.put(R.id.numeric_connect_1, "connect");
    }

    /**
     * Changes only the visible labels; callers pair it with addLargeValueToSparseArray so that
     * labels and committed text stay the same.
     */
    private void turnAllToLargeCase() {
        letterKeyA.setText("A");
        letterKeyB.setText("B");
        letterKeyC.setText("C");
        letterKeyD.setText("D");
        letterKeyE.setText("E");
        letterKeyF.setText("F");
        letterKeyG.setText("G");
        letterKeyH.setText("H");
        letterKeyI.setText("I");
        letterKeyJ.setText("J");
        letterKeyK.setText("K");
        letterKeyL.setText("L");
        letterKeyM.setText("M");
        letterKeyN.setText("N");
        letterKeyO.setText("O");
        letterKeyP.setText("P");
        letterKeyQ.setText("Q");
        letterKeyR.setText("R");
        letterKeyS.setText("S");
        letterKeyT.setText("T");
        letterKeyU.setText("U");
        letterKeyV.setText("V");
        letterKeyW.setText("W");
        letterKeyX.setText("X");
        letterKeyY.setText("Y");
        letterKeyZ.setText("Z");
    }

    /**
     * Lower-case counterpart of turnAllToLargeCase, paired with addSmallValueToSparseArray by its
     * callers.
     */
    private void turnAllToSmallCase() {
        letterKeyA.setText("a");
        letterKeyB.setText("b");
        letterKeyC.setText("c");
        letterKeyD.setText("d");
        letterKeyE.setText("e");
        letterKeyF.setText("f");
        letterKeyG.setText("g");
        letterKeyH.setText("h");
        letterKeyI.setText("i");
        letterKeyJ.setText("j");
        letterKeyK.setText("k");
        letterKeyL.setText("l");
        letterKeyM.setText("m");
        letterKeyN.setText("n");
        letterKeyO.setText("o");
        letterKeyP.setText("p");
        letterKeyQ.setText("q");
        letterKeyR.setText("r");
        letterKeyS.setText("s");
        letterKeyT.setText("t");
        letterKeyU.setText("u");
        letterKeyV.setText("v");
        letterKeyW.setText("w");
        letterKeyX.setText("x");
        letterKeyY.setText("y");
        letterKeyZ.setText("z");
    }


    /**
     * Dispatches on the clicked id. Control keys of either panel are matched first, and only ids
     * that match no branch fall through to the keyValues lookup at the end.
     */
    @Override
    public void onClick(View v) {
        // Without a connection there is nowhere to send text, so every key is ignored, including
        // the panel and case keys.
        if (inputConnection == null)
            return;

        // Connect, next, previous, clear and delete exist on both panels, so each branch matches
        // both the plain id and the _1 id.
        if (v.getId() == R.id.numeric_connect || v.getId() == R.id.numeric_connect_1) {
            if (connectListener != null) {
                connectListener.onConnectButtonClick();
            }
        } else if (v.getId() == R.id.numeric_large_case_1) {
            // make all buttons in case of all large letters
            if (symbolsListener != null) {
                // In each branch that swaps panels, the host receives false before the swap and
                // true after it.
                symbolsListener.onSymbolsButtonClick(false);
            }
            // Labels and values are switched together, so the letters panel that appears next
            // shows and commits upper-case letters.
            turnAllToLargeCase();
            addLargeValueToSparseArray();
            mainLayout1.setVisibility(VISIBLE);
            mainLayout2.setVisibility(GONE);
            // "abc" offers the way back to lower case, the opposite of the case just selected.
            alphaCase1.setText("abc");
            // Focus is moved onto a key of the panel that just became visible, so D-pad input does
            // not stay on a key that is now hidden.
            alphaCase1.requestFocus();
            if (symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(true);
            }
        } else if (v.getId() == R.id.numeric_small_case_1) {
            // make all buttons in case of all small letters
            if (symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(false);
            }
            turnAllToSmallCase();
            addSmallValueToSparseArray();
            mainLayout1.setVisibility(VISIBLE);
            mainLayout2.setVisibility(GONE);
            alphaCase1.setText("ABC");
            // The lower-case return lands focus on the symbols key instead of the case key.
            symbols1.requestFocus();
            if (symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(true);
            }
        } else if (v.getId() == R.id.numeric_change_case) {
            // change case to large or small of alphabets
            if (letterKeyA != null && alphaCase1 != null) {
                // The label on the A key is the only record of the current case. Example: the
                // label reads "a", so labels and values change to upper case and the toggle shows
                // "abc"; any other label leads to the lower-case path.
                if (letterKeyA.getText().toString().equals("a")) {
                    turnAllToLargeCase();
                    addLargeValueToSparseArray();
                    alphaCase1.setText("abc");
                } else {
                    turnAllToSmallCase();
                    addSmallValueToSparseArray();
                    alphaCase1.setText("ABC");
                }

                // Keeps focus on the toggle so that repeated presses flip the case back and forth.
                alphaCase1.requestFocus();
            }
        } else if (v.getId() == R.id.numeric_symbols) {
            // symbols layout
            if (symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(false);
            }
            // Only visibility changes; keyValues already holds the symbol entries, so those keys
            // commit as soon as they are shown.
            mainLayout1.setVisibility(GONE);
            mainLayout2.setVisibility(VISIBLE);
            // Focus goes to the lower-case return key on the symbols panel, now the visible one.
            alphaSmallCase11.requestFocus();
            if (symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(true);
            }
        } else if (v.getId() == R.id.numeric_clear || v.getId() == R.id.numeric_clear_1) {
            // clear text
            ExtractedText text = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(text.text.length(), 0);
            CharSequence textAfterCursor = inputConnection.getTextAfterCursor(text.text.length(), 0);
            inputConnection.deleteSurroundingText(textBeforeCursor.length(), textAfterCursor.length());
        } else if (v.getId() == R.id.numeric_delete || v.getId() == R.id.numeric_delete_1) {
            // delete text one by one
            CharSequence selectedText = inputConnection.getSelectedText(0);
            Log.d(TAG, "onClick: " + selectedText);

            if (TextUtils.isEmpty(selectedText)) {
                inputConnection.deleteSurroundingText(1, 0);
                Log.d(TAG, "onClick: here if");
            } else {
                inputConnection.commitText("", 1);
                Log.d(TAG, "onClick: here else");
            }

        } else if (v.getId() == R.id.numeric_next || v.getId() == R.id.numeric_next_1) {
            // next button
            Log.d(TAG, "onClick: next called.");
            // Next and previous only notify the host; this view does not move focus itself.
            if (nextListener != null) {
                nextListener.onNextButtonClick();
            }
        } else if (v.getId() == R.id.numeric_previous || v.getId() == R.id.numeric_previous_1) {
            // previous button
            if (prevListener != null) {
                prevListener.onPrevButtonClick();
            }
        } else {
            // The committed text depends on the case last loaded into keyValues, so numeric_b
            // commits "b" or "B". A newCursorPosition of 1 places the cursor just after the
            // inserted text.
            String value = keyValues.get(v.getId());
            inputConnection.commitText(value, 1);
        }

    }

    /**
     * The host supplies or replaces the editing target here; later key presses act on whichever
     * connection was set last.
     */
    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    /**
     * Returns whatever the host last stored with setCurrentFocusItem, or null if nothing was
     * stored.
     */
    public String getCurrentFocusItem() {
        return currentFocusItem;
    }

    public void setCurrentFocusItem(String currentFocusItem) {
        this.currentFocusItem = currentFocusItem;
    }

    /**
     * The hosting context implements this; its argument is false just before a panel swap and true
     * just after it.
     */
    public interface symbolsButtonClickListener {
        void onSymbolsButtonClick(boolean symbolPanelOpened);
    }

    /**
     * Called from either panel's next key, once the input connection is set.
     */
    public interface nextButtonClickListener {
        void onNextButtonClick();
    }

    /**
     * Called from either panel's previous key, once the input connection is set.
     */
    public interface prevButtonClickListener {
        void onPrevButtonClick();
    }

    /**
     * Called from either panel's connect key, once the input connection is set.
     */
    public interface connectButtonClickListener {
        void onConnectButtonClick();
    }


}
