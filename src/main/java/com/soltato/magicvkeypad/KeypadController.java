/*
 * Builds and refreshes a randomized on-screen keypad: a top row of digit or symbol keys plus three
 * rows of letter or symbol keys, where a few random slots per row show as invisible blank keys.
 * Sorted random slot indices are kept per row (resetRowOrders or addRowIndices), and createButtons
 * adds the extra button views those blanks occupy. setupKeypad, reached through the show methods,
 * walks the rows to set drawables, visibility and weights, inserting byte 0 into currentValues or
 * displayValues at each blank slot. Those lists map button positions, blanks included, to
 * characters, which getKeyValue and the content descriptions read back. columnCount must be set
 * before row orders are drawn, and row orders must exist before a keypad is shown.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * One instance owns the button arrays, row orders and value lists of one keypad; digits is the
 * only static state, and each constructor rewrites it.
 */
public class KeypadController {
    /**
     * Tag passed to VKeypadLogger for the buildShuffledRow debug messages.
     */
    private final String logTag = "";

    /**
     * Static, so all instances and the static helpers randomDigits and buildShuffledRow share it;
     * it stays null until a constructor has run, which randomDigits needs.
     */
    private static ArrayList digits;
    private ResourceIds resources = null;
    /**
     * Extra keys made by createButtons, indexed [row][column]; rows 0, 1 and 3 hold columnCount
     * buttons and row 2 holds twice as many.
     */
    private MagicVKeypadButton[][] mvKeypadButtons = null;
    /**
     * Character bytes of the letter or symbol keys in on-screen order, with byte 0 at every blank
     * slot; rebuilt by setupKeypad and read by getKeyValue and the content-description code.
     */
    private ArrayList currentValues;
    /**
     * Byte values of the top row in on-screen order, always a clone of digits or baseList, so
     * inserting blanks here leaves those lists untouched.
     */
    private ArrayList displayValues;

    /**
     * Letters in keyboard-row order, 10 then 9 then 7, matching the fixed key counts that
     * setupKeypad uses for rows two, three and four.
     */
    private ArrayList alphabetList;
    /**
     * 36 symbols, one per fixed symbol key (10 + 10 + 9 + 7); the last four repeat earlier
     * entries, which is why getKeyValue uses lastIndexOf for the later keys.
     */
    private ArrayList symbolList;

    private Context context = null;
    private View rootView = null;

    /**
     * Sorted, distinct indices of the blank slots of row one; rows two to four follow below. Row
     * one lives in the first button array, rows two to four in the second.
     */
    private ArrayList rowOneOrder = null;
    private ArrayList rowTwoOrder = new ArrayList<>();
    private ArrayList rowThreeOrder = new ArrayList<>();
    private ArrayList rowFourOrder = new ArrayList<>();

    /**
     * Last params built by setButtonWeight; each call replaces it with a fresh object, so no two
     * buttons share it.
     */
    private LinearLayout.LayoutParams layoutParams = null;

    /**
     * Number of blank slots per row (row three uses twice this); 0 turns blanks off in
     * setButtonImages and collectAllButtons.
     */
    private int columnCount = 2;

    /**
     * Set to 201, 202 or 204 by the show methods; while it is -1, showKeypadByType only redraws
     * the row orders.
     */
    private int keypadType = -1;

    /**
     * Digit order last passed in for the top row; setShuffledList, setDisplayList and the USB
     * branch of showKeypad keep the caller's list itself.
     */
    private ArrayList baseList = null;

    private float offsetX = 0.0F;
    private float offsetY = 0.0F;

    /**
     * Running image counter shared across the setButtonImages calls of one setupKeypad, so symbol
     * images are numbered continuously across all four rows.
     */
    private int imageNumber;

    /**
     * Without a root view, every later view lookup casts context to Activity, so context must then
     * be an Activity.
     */
    public KeypadController(Context context) {
        this.context = context;
        resources = new ResourceIds(context);

        alphabetList = new ArrayList<>(Arrays.asList(new Byte[] {'q','w','e','r','t','y','u','i','o','p','a','s','d','f','g','h','j','k','l','z','x','c','v','b','n','m'}));
        symbolList = new ArrayList<>(Arrays.asList(new Byte[] {'!', '@','#','$','%','^','&','*','(',')','-','=','+','{','}','[',']','\\',':',';','"','\'','<','>',',','.','/','?','|','~','`','_','$','#','@','!'}));
        digits = new ArrayList<>(Arrays.asList(new Byte[] {'1','2','3','4','5','6','7','8','9','0'}));

        // rowOneOrder is made here while the other three order lists are created at their
        // declarations; both forms start empty.
        baseList = new ArrayList();
        rowOneOrder = new ArrayList();

        currentValues = new ArrayList();
        displayValues = new ArrayList();
    }

    /**
     * With a root view, createButtons, createButtonArray, collectAllButtons and findView search it
     * instead of the Activity; the find*Buttons helpers still use the Activity.
     */
    public KeypadController(Context context, View rootView) {
        this.context = context;
        resources = new ResourceIds(context);

        alphabetList = new ArrayList<>(Arrays.asList(new Byte[] {'q','w','e','r','t','y','u','i','o','p','a','s','d','f','g','h','j','k','l','z','x','c','v','b','n','m'}));
        symbolList = new ArrayList<>(Arrays.asList(new Byte[] {'!', '@','#','$','%','^','&','*','(',')','-','=','+','{','}','[',']','\\',':',';','"','\'','<','>',',','.','/','?','|','~','`','_','$','#','@','!'}));
        digits = new ArrayList<>(Arrays.asList(new Byte[] {'1','2','3','4','5','6','7','8','9','0'}));

        baseList = new ArrayList();
        rowOneOrder = new ArrayList();

        currentValues = new ArrayList();
        displayValues = new ArrayList();

        this.rootView = rootView;
    }

    //랜덤 INT값 생성
    public static int randomBetween(int min, int max) {
        // Returns a value in [min, max) by drawing from [0, max) and redrawing until the draw
        // reaches min; max must be positive and min below max, or nextInt throws or the loop never
        // ends. Example: randomBetween(0, 11) accepts the first draw, 0 to 10.
        SecureRandom rand = new SecureRandom();
        int randomInt;

        do {
            randomInt = rand.nextInt(max);
        } while (randomInt < min);

        return randomInt;
    }

    /**
     * Fills loop + rowArr.size() consecutive buttons starting at position, hiding the ones whose
     * index within the row is in rowArr and recording each blank as byte 0; returns the position
     * after the last filled button so the next row can continue there.
     */
    private int setButtonImages(ImageButton[] imageButtonArr, ArrayList rowArr, int loop, int position, String rowStr) {
        int set_row = 0;
        int i;
        String imageName;

        // With no blank columns a fresh empty list replaces rowArr, so the row gets exactly loop
        // visible keys and no zeros are inserted.
        if(columnCount == 0) {
            rowArr = new ArrayList();
        }

        // Example: row three with columnCount 2 runs 9 + 4 = 13 times, covering 9 keys and 4
        // blanks.
        for(i = 0; i < loop+rowArr.size(); i++) {
            // Symbol images are numbered across the whole keypad: numbers 1 to 10 use the ds_no_c
            // prefix, 11 to 19 become ds_txt_s plus a zero-padded offset (13 gives "03"), and 20
            // upward become ds_txt_s plus the plain offset (25 gives "15").
            if(rowStr.contains(resources.ds_no_c)) {
                if(imageNumber <= 10) {
                    imageName = resources.ds_no_c + (imageNumber );
                }
                else if(imageNumber < 20) {
                    imageName = resources.ds_txt_s + "0" + (imageNumber - 10);
                } else {
                    imageName = resources.ds_txt_s + (imageNumber - 10);
                }
            } else {
                // Other prefixes reuse the last digit, so the tenth key (imageNumber 10) gets
                // image "0" after 1 to 9.
                imageName = rowStr + (imageNumber % 10);
            }

            // A blank slot still receives the image of the next key, because imageNumber only
            // advances for visible keys.
            imageButtonArr[position].setImageResource(resources.getDrawableId(imageName));
            imageButtonArr[position].setVisibility(View.VISIBLE);

            // rowArr is sorted ascending, so one pointer into it, advanced on each match, finds
            // every blank in a single pass.
            if(set_row < rowArr.size() && i == (int)rowArr.get(set_row)) { //i를 현재 배열 set_row번째의 인덱스와 비교
                imageButtonArr[position].setVisibility(View.INVISIBLE);
                set_row++;
                // Symbol blanks go into currentValues; rows after the first are offset by the 10 +
                // columnCount buttons of the top row, so with columnCount 2 position 3 of row two
                // lands at index 15.
                if(rowStr.equals(resources.ds_no_c)) {
                    if(rowArr != rowOneOrder) {
                        currentValues.add(position + 10 + columnCount, (byte) 0);
                    } else {
                        currentValues.add(position, (byte) 0);
                    }
                } else {
                    // For other prefixes only top-row blanks are recorded, in displayValues,
                    // keeping its indices aligned with the buttons of the first array.
                    if(rowArr == rowOneOrder) {
                        displayValues.add(position, (byte) 0);
                    }
                }
                // Blanks get weight 1 against weight 2 for keys when columnCount is 2 or more, so
                // each blank is half a key wide.
                setButtonWeight(imageButtonArr[position], 1);
            } else {
                if(columnCount >= 2) {
                    setButtonWeight(imageButtonArr[position], 2);
                } else {
                    setButtonWeight(imageButtonArr[position], 1);
                }
                // Advancing only here keeps image numbers and symbolList order in step: the n-th
                // visible key gets image n.
                imageNumber++;
            }

            position++;
        }
        // Position after this row, e.g. 12 for a 10-key top row with 2 blanks.
        return position;
    }

    /**
     * Static accessor for another object's resource-name table.
     */
    public static ResourceIds getResources(KeypadController keypadController) {
        return keypadController.resources;
    }

    /**
     * Subtracting 32 maps a lower-case ASCII letter to its upper-case form, e.g. 'q' (113) to 'Q'
     * (81).
     */
    private static Byte shiftSymbol(Byte symbol) {
        return (byte)(symbol - 32);
    }

    /**
     * The byte is widened to char with sign extension, so only values 0 to 127 map to the matching
     * ASCII character.
     */
    public static String byteToString(byte currentValue) {
        return Character.toString((char) currentValue);
    }

    /**
     * Returns the ten digits in random order by drawing random indices and repeating the draw
     * (i--) whenever that digit was already taken; needs digits to be set by a constructor.
     */
    public static ArrayList randomDigits() {
        ArrayList randResult = new ArrayList();
        int temp;

        for(int i=0; i<10; i++) {
            temp = randomBetween(0,10);

            if(!randResult.contains(digits.get(temp))) {
                randResult.add(digits.get(temp));
            } else {
                i--;
            }
        }
        return randResult;
    }

    /**
     * Returns keyNum distinct indices from [0, buttonNum) in ascending order by redrawing
     * duplicates; keyNum must not exceed buttonNum or the loop never ends. The ascending order
     * lets callers insert zeros front to back.
     */
    private static ArrayList randomSortedIndices(int keyNum, int buttonNum, int value) {
        ArrayList randResult = new ArrayList();
        int temp;

        for(int i = 0; i < keyNum; i++) {
            temp = randomBetween(0, buttonNum);

            if(!randResult.contains(temp)) {
                randResult.add(temp);
            } else {
                i--;
            }
        }
        Collections.sort(randResult);
        return randResult;
    }

    /**
     * Width 0 with a weight lets the row's LinearLayout share its width by weight; each button
     * gets its own params with a 2 dp right margin.
     */
    private void setButtonWeight(ImageButton imageButton, int weight) {
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        layoutParams.rightMargin = (int) dpToPx(2);
        imageButton.setLayoutParams(layoutParams);
    }

    /**
     * Sets accessibility text from the value lists built by setupKeypad, so it must run after
     * them; 204 reads currentValues for both arrays, other patterns read displayValues for the top
     * row.
     */
    private void setContentDescriptions(ImageButton[] buttons1, ImageButton[] buttons2, int buttonPattern) {
        ArrayList list = buttonPattern == 204 ? currentValues : displayValues;
        String contentDescription;
        QwertyToJamo qwertyToJamo = new QwertyToJamo();

        for(int i = 0; i < buttons1.length; i++) {
            byte value = (byte)list.get(i);
            contentDescription = Character.toString((char) value);
            buttons1[i].setContentDescription(contentDescription);
        }

        // The second array indexes currentValues directly, so it must hold no more buttons than
        // that list has entries.
        for(int i=0; i<buttons2.length; i++) {
            String text;

            if(buttonPattern == 204) {
                // In symbol mode the second array starts after the top row's 12 entries, the count
                // with columnCount 2.
                contentDescription = Character.toString((char) (byte)currentValues.get(i+12));
            } else {
                // In letter mode the text is the typed character followed by the result of toJamo
                // for it.
                text = Character.toString((char)(byte)currentValues.get(i));
                String hangul = qwertyToJamo.toJamo(text);

                // When toJamo gives null for the character, its lower-case form is tried, so
                // upper-case keys share the lower-case mapping.
                if (hangul == null) {
                    hangul = qwertyToJamo.toJamo(text.toLowerCase());
                }
                contentDescription = text + "" + hangul;

                if (buttonPattern == 202) {
                    contentDescription = "" + contentDescription;
                }
            }
            buttons2[i].setContentDescription(contentDescription);
        }
    }
    /**
     * Lays out one keypad mode: symbols when prefix1 equals ds_no_c, otherwise letters with
     * prefix2 choosing lower- or upper-case images; it then fills currentValues and displayValues
     * with blanks and sets content descriptions.
     */
    private void setupKeypad(ImageButton[] buttons1, ImageButton[] buttons2, String prefix1, String prefix2) {
        boolean pattern  = prefix1.equals(resources.ds_no_c);
        int buttonPattern = 0;
        byte zero = 0;
        int size;

        // Restarts image numbering at 1 for each layout so the first visible symbol uses image 1.
        imageNumber = 1;
        buttonPattern = 0;

        if(pattern) {
            // Symbols are cloned, so inserting blanks into currentValues never changes symbolList.
            currentValues = (ArrayList) symbolList.clone();
            buttonPattern = 204;
        }
        // The top row starts from the plain digit order here in every mode, dropping any earlier
        // shuffle in displayValues.
        displayValues = (ArrayList) digits.clone();

        // In symbol mode this fills the first 10 symbols; in letter mode it lays out the digit
        // images of the top row.
        size = setButtonImages(buttons1, rowOneOrder, 10, 0, prefix1);
        if(prefix1.equals(resources.ds_no_c)) {
            // Rows two to four continue in one button array: each call starts at the position the
            // previous one returned, and imageNumber carries on from 11.
            size = setButtonImages(buttons2, rowTwoOrder, 10, 0, prefix2);
            size = setButtonImages(buttons2, rowThreeOrder, 9, size, prefix2);
            setButtonImages(buttons2, rowFourOrder, 7, size, prefix2);
        } else {
            // Clears the live list, so a list taken earlier from getCurrentValues is emptied too;
            // lower case then swaps in a fresh clone, upper case refills this one.
            currentValues.clear();
            if(prefix2.equals(resources.ds_txt_s_prefix)) {
                //소문자
                currentValues = (ArrayList) alphabetList.clone();
                buttonPattern = 201;
            }else {
                //대문자 동적 생성
                int i = 0;
                // Builds the upper-case letters one by one until the list is as long as
                // alphabetList, 26 entries.
                do {
                    currentValues.add(i, shiftSymbol((Byte) alphabetList.get(i)));
                    i++;
                } while(currentValues.size() != alphabetList.size());
                buttonPattern = 202;
            }

            // Blanks are inserted in ascending index order, each at its final index; row two
            // starts at 0, row three after 10 letters plus row two's blanks, row four after that
            // plus 9 letters. With columnCount 2 the bases are 0, 12 and 25, giving 34 entries.
            for(int i=0; i<rowTwoOrder.size(); i++) {
                currentValues.add((int)rowTwoOrder.get(i), zero);
            }

            size = 10 + rowTwoOrder.size();
            for(int i=0; i<rowThreeOrder.size(); i++) {
                currentValues.add((int)rowThreeOrder.get(i) + size, zero);
            }

            size = 10 + rowTwoOrder.size() + rowThreeOrder.size() + 9;
            for(int i=0; i<rowFourOrder.size(); i++) {
                currentValues.add((int)rowFourOrder.get(i) + size, zero);
            }

            // Image names are prefix2 plus the key's character, so a blank's name is built from
            // byte 0 before it is hidden.
            for(int i=0; i<buttons2.length; i++) {
                String imageName = Character.toString((char) (byte)currentValues.get(i));

                // Upper-case keys keep their own prefix but look up the lower-case letter in the
                // image name.
                if(prefix2.equals(resources.ds_txt_big_prefix)) {
                    imageName = imageName.toLowerCase();
                }
                imageName = prefix2 + imageName;
                buttons2[i].setImageResource(resources.getDrawableId(imageName));
                buttons2[i].setVisibility(View.VISIBLE);

                // A byte 0 entry marks a blank; it is hidden and gets weight 1, while keys get
                // weight 2 and skip the weight-1 line through continue when columnCount is 2 or
                // more.
                if((byte)currentValues.get(i) == zero) {
                    buttons2[i].setVisibility(View.INVISIBLE);
                } else if(columnCount >= 2) {
                    setButtonWeight(buttons2[i], 2);
                    continue;
                }
                setButtonWeight(buttons2[i], 1);
            }
        }
        setContentDescriptions(buttons1, buttons2, buttonPattern);
    }

    public static ArrayList getBaseList(KeypadController keypadController) {
        return keypadController.baseList;
    }

    /**
     * Both arrays get the same digit text per index, so the second array must be at least as long
     * as the first and neither longer than displayValues.
     */
    private void updateDescriptions(ImageButton[] buttons1, ImageButton[] buttons2) {
        for (int i = 0; i < buttons1.length; i++) {
            String desc = byteToString((byte)displayValues.get(i));
            buttons1[i].setContentDescription(desc);
            buttons2[i].setContentDescription(desc);
        }
    }

    /**
     * Sets each button's text from displayValues by index; the array may not be longer than that
     * list.
     */
    private void setDescriptions(ImageButton[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            String desc = byteToString((byte)displayValues.get(i));
            buttons[i].setContentDescription(desc);
        }
    }

    /**
     * Same lookup as setDescriptions, used after the digit list is refreshed.
     */
    private void refreshDescriptions(ImageButton[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            String desc = byteToString((byte)displayValues.get(i));
            buttons[i].setContentDescription(desc);
        }
    }

    /**
     * Adds the extra blank-capable buttons to the four row layouts, looked up in rootView or else
     * in the Activity; it must run before createButtonArray or collectAllButtons, which read their
     * ids.
     */
    public final void createButtons(int count) {
        LinearLayout linearLayout1;

        if(rootView != null) {
            linearLayout1 = (LinearLayout) rootView.findViewById(resources.getViewId(resources.char_first_line));
        } else {
            linearLayout1 = (LinearLayout) ((Activity)context).findViewById(resources.getViewId(resources.char_first_line));
        }
        LinearLayout linearLayout2;
        if(rootView != null) {
            linearLayout2 = (LinearLayout) rootView.findViewById(resources.getViewId(resources.char_second_line));
        } else {
            linearLayout2 = (LinearLayout)((Activity) context).findViewById(resources.getViewId(resources.char_second_line));
        }
        LinearLayout linearLayout3;
        if(rootView != null) {
            linearLayout3 = (LinearLayout) rootView.findViewById(resources.getViewId(resources.char_third_line));
        } else {
            linearLayout3 = (LinearLayout)((Activity) context).findViewById(resources.getViewId(resources.char_third_line));
        }
        LinearLayout linearLayout4;
        if(rootView != null) {
            linearLayout4 = (LinearLayout) rootView.findViewById(resources.getViewId(resources.char_forth_line));
        } else {
            linearLayout4 = (LinearLayout)((Activity) context).findViewById(resources.getViewId(resources.char_forth_line));
        }
        final int row_cnt = 4;
        // columnCount is changed per row inside the loop and equals count again after it, because
        // row 3 resets it.
        columnCount = count;
        int column_cnt = count;
        mvKeypadButtons = new MagicVKeypadButton[row_cnt][];

        for(int row = 0; row < row_cnt; row++) {
            // One params object is shared by all buttons of a row until setupKeypad gives each
            // button its own weight.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            layoutParams.rightMargin = (int) dpToPx(2);

            if(row == 2) {
                // Row three gets twice the blank buttons, matching the columnCount << 1 blanks
                // that resetRowOrders draws for it.
                columnCount = column_cnt << 1;
            } else {
                columnCount = column_cnt;
            }

            mvKeypadButtons[row] = new MagicVKeypadButton[columnCount];

            int column = 0;
            int column_max = columnCount;

            while(column < column_max) {
                // MagicVKeypadButton 초기화 및 객체 정의
                mvKeypadButtons[row][column] = new MagicVKeypadButton(context);

                //버튼 백그라운드 설정
                if(row == 0) {
                    mvKeypadButtons[row][column].setBackgroundResource(resources.getDrawableId(resources.ds_btn_top_bg_selector));
                } else {
                    mvKeypadButtons[row][column].setBackgroundResource(resources.getDrawableId(resources.ds_btn_key_bg_selector));
                }

                mvKeypadButtons[row][column].setLayoutParams(layoutParams);
                mvKeypadButtons[row][column].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mvKeypadButtons[row][column].setPadding(0, 0, 0, 0);
                // Id is 10 × row + column, e.g. row 2 column 3 gets 23; ids stay distinct while a
                // row has fewer than ten buttons.
                mvKeypadButtons[row][column].setId(10 * row + column);

                switch(row) {
                    case 0:
                        linearLayout1.addView(mvKeypadButtons[row][column]);
                        break;
                    case 1:
                        linearLayout2.addView(mvKeypadButtons[row][column]);
                        break;
                    case 2:
                        linearLayout3.addView(mvKeypadButtons[row][column]);
                        break;
                    case 3:
                        linearLayout4.addView(mvKeypadButtons[row][column]);
                        break;
                    default:
                        break;
                }
                mvKeypadButtons[row][column].setVisibility(View.VISIBLE);
                column++;
            }
        }
        return;
    }

    /**
     * Keeps the caller's list as baseList, copies it into displayValues, posts the image update to
     * the main thread and sets descriptions at once, so descriptions change before the posted
     * images do.
     */
    public final void setShuffledList(ImageButton[] buttons1, ArrayList list) {
        baseList = list;
        displayValues = (ArrayList) baseList.clone();
        new Handler(Looper.getMainLooper()).post(new NumKeyImageUpdater(this, buttons1));
        setDescriptions(buttons1);
    }

    /**
     * Lays out the symbol set with ds_no_c images in both arrays and marks the mode 204 for
     * showKeypadByType.
     */
    public final void showNumberKeypad(ImageButton[] widgetNpButtons, ImageButton[] translucentNpButtons) {
        keypadType = 204;
        String condition = resources.ds_no_c;
        setupKeypad(widgetNpButtons, translucentNpButtons, condition, resources.ds_no_c);
    }

    /**
     * Sets the top-row digit order from the given list in USB mode or the plain digit order
     * otherwise; isUsb is unboxed, so null throws. Image updates are posted to the main thread
     * while descriptions are set now.
     */
    public final void showKeypad(ImageButton[] widgetNpButtons, ImageButton[] translucentNpButtons, Boolean isUsb, ArrayList list) {
        if(isUsb) {
            baseList = list;
        } else {
            baseList = (ArrayList) digits.clone();
        }

        displayValues = (ArrayList)baseList.clone();
        new Handler(Looper.getMainLooper()).post(new ButtonImageUpdater(this, widgetNpButtons, translucentNpButtons));
        updateDescriptions(widgetNpButtons, translucentNpButtons);
    }

    /**
     * Appends given blank indices to the existing row orders: two each for rows one, two and four
     * and four for row three, so randomIndices needs four rows with row three at least four wide.
     * Callers should pass ascending, distinct indices per row, which setupKeypad's inserts rely
     * on.
     */
    public final void addRowIndices(Integer[][] randomIndices) {
        int i = 0;

        for(int j = 0; j <2; j++) {
            rowOneOrder.add(randomIndices[i][j]);
            rowTwoOrder.add(randomIndices[i+1][j]);
            rowThreeOrder.add(randomIndices[i+2][j]);
            rowFourOrder.add(randomIndices[i+3][j]);
        }

        for(int j = 2; j < 4; j++) {
            rowThreeOrder.add(randomIndices[i+2][j]);
        }
    }

    /**
     * Assumes the key ids run consecutively from key_row_np1: each step tries the next id, and
     * when it hits the delete or zero key id, i-- retries the same slot with the following id.
     */
    public final ImageButton[] findNumericButtons(ImageButton[] buttons) {
        int count = 0;
        int baseId = resources.getViewId(resources.key_row_np1);

        for(int i = 0; i < buttons.length; i++) {
            int dynamicId = baseId + count;
            int delId = resources.getViewId(resources.key_row_delete);
            int npZeroId = resources.getViewId(resources.key_row_np0);

            // 두 ID는 건너뛰고, 0 버튼은 마지막 칸에 넣는다
            if(dynamicId != delId && dynamicId != npZeroId) {
                buttons[i] = ((Activity) context).findViewById(dynamicId);
            } else {
                i--;
            }
            count++;
        }
        // The zero key always takes the last slot, overwriting what the loop put there.
        buttons[buttons.length - 1] = ((Activity)context).findViewById(resources.getViewId(resources.key_row_np0));
        return buttons;
    }

    /**
     * The array must hold at least 12 slots; widget keys np0 to np11 are looked up in the given
     * view.
     */
    public final ImageButton[] findButtonsInViewLayer1(ImageButton[] buttons, View view) {
        buttons[0] = view.findViewById(resources.getViewId(resources.key_widget_np0));
        buttons[1] = view.findViewById(resources.getViewId(resources.key_widget_np1));
        buttons[2] = view.findViewById(resources.getViewId(resources.key_widget_np2));
        buttons[3] = view.findViewById(resources.getViewId(resources.key_widget_np3));
        buttons[4] = view.findViewById(resources.getViewId(resources.key_widget_np4));
        buttons[5] = view.findViewById(resources.getViewId(resources.key_widget_np5));
        buttons[6] = view.findViewById(resources.getViewId(resources.key_widget_np6));
        buttons[7] = view.findViewById(resources.getViewId(resources.key_widget_np7));
        buttons[8] = view.findViewById(resources.getViewId(resources.key_widget_np8));
        buttons[9] = view.findViewById(resources.getViewId(resources.key_widget_np9));
        buttons[10] = view.findViewById(resources.getViewId(resources.key_widget_np10));
        buttons[11] = view.findViewById(resources.getViewId(resources.key_widget_np11));
        return buttons;
    }

    /**
     * Returns the drawable id for the key at position in the given mode; 201 and 202 read
     * currentValues, 203 reads displayValues, 204 maps a symbol back to its image number, and any
     * other pattern passes a null name to getDrawableId.
     */
    public final int getKeyValue(int buttonPattern, int position) {
        String value;
        String identifier;

        if(buttonPattern == 203) { //숫자
            value = Character.toString((char)((byte)displayValues.get(position)));
            identifier = resources.ds_no_0 + value ;
        } else {
            if(buttonPattern == 201) { //소문자
                value = Character.toString((char)((byte)currentValues.get(position)));
                identifier = resources.ds_txt_s_prefix + value;
            } else {
                if(buttonPattern == 202) { //대문자
                    value = Character.toString((char)((byte)currentValues.get(position)));
                    value = value.toLowerCase();
                    identifier = resources.ds_txt_big_prefix + value;
                }
                else { //특수문자
                    if(buttonPattern != 204) {
                        identifier = null;
                    } else {
                        if(position < 12) {
                            // Image numbers are derived from symbolList positions: '!' at index 0
                            // gives ds_no_c + "1"; '-' at index 10 gives 10 - 9 = 1, so ds_txt_s +
                            // "01", the same name setButtonImages gave image 11.
                            value = String.valueOf(symbolList.indexOf(currentValues.get(position)) + 1);
                            identifier = resources.ds_no_c + value;
                        } else if(position >= 12 && position < 24) { //특문 두번째열
                            value = String.valueOf(symbolList.indexOf(currentValues.get(position)) - 9);
                            if(value.equals("10")) {
                                identifier = resources.ds_txt_s + "10";
                            } else {
                                identifier = resources.ds_txt_s + "0" + value;
                            }
                        } else { //특문 세번째열
                            // lastIndexOf picks the later copy of a repeated symbol: the final '!'
                            // at index 35 gives 26, matching image 36 in setButtonImages (36 -
                            // 10).
                            value = String.valueOf(symbolList.lastIndexOf(currentValues.get(position)) - 9);
                            identifier = resources.ds_txt_s + value;
                        }
                    }
                }
            }
        }

        return resources.getDrawableId(identifier);
    }

    /**
     * Returns the ten digits in fixed order with byte 10 inserted at a random index 0 to 10 and
     * then byte 59 at an index 0 to 11 in a different group of four, 12 entries in all.
     */
    public final ArrayList buildShuffledRow() {
        ArrayList shuffled = new ArrayList();

        for(int i = 0; i < 10; i++) {
            byte value = (byte)digits.get(i);
            shuffled.add(value);
        }

        int pattern;
        pattern = randomBetween(0, 11);
        shuffled.add(pattern, (byte)10);
        VKeypadLogger.logDebug(logTag, "first rand : " + pattern);

        // Slots are grouped by four: indices 0-3 are group 0, 4-7 group 1, 8-11 group 2; e.g. a
        // first index of 5 is group 1.
        int dynamicVal = pattern / 4;
        VKeypadLogger.logDebug(logTag, "layer : " + dynamicVal);

        // Redraws until the second index is in another group; groups are compared before the
        // second insert, which moves the first marker right by one when the second index is not
        // after it.
        do {
            pattern = randomBetween(0, 12);
        } while (dynamicVal == pattern / 4);

        shuffled.add(pattern, (byte)59);
        VKeypadLogger.logDebug(logTag, "second rand : " + pattern);

        return shuffled;
    }

    /**
     * Returns the live list for row 1 to 4, so callers see later inserts or clears; any other
     * index logs and returns null.
     */
    public final ArrayList getRowOrder(int rowIdx) {
        ArrayList resultOrder;

        switch(rowIdx) {
            case 1:
                resultOrder = rowOneOrder;
                break;
            case 2:
                resultOrder = rowTwoOrder;
                break;
            case 3:
                resultOrder = rowThreeOrder;
                break;
            case 4:
                resultOrder = rowFourOrder;
                break;
            default:
                VKeypadLogger.logDebug("MagicVKeypad", " getRandomList Error");
                resultOrder = null;
                break;
        }
        return resultOrder;
    }

    /**
     * Same flow as setShuffledList but posts NumKeyImageRefresher for the image update.
     */
    public final void setDisplayList(ImageButton[] buttons1, ArrayList list) {
        baseList = list;
        displayValues = (ArrayList)baseList.clone();
        new Handler(Looper.getMainLooper()).post(new NumKeyImageRefresher(this, buttons1));
        setDescriptions(buttons1);
    }

    /**
     * Lays out lower-case letters with the digit top row and marks the mode 201.
     */
    public final void showLowerKeypad(ImageButton[] widgetNpButtons, ImageButton[] translucentNpButtons) {
        keypadType = 201;
        setupKeypad(widgetNpButtons, translucentNpButtons, resources.ds_no_0, resources.ds_txt_s_prefix);
    }

    /**
     * Same consecutive-id walk as findNumericButtons, using the right-hand key ids.
     */
    public final ImageButton[] findLowerButtons(ImageButton[] buttons) {
        int count = 0;
        int baseId = resources.getViewId(resources.right_key_row_np1);

        for(int i = 0; i < buttons.length; i++) {
            int dynamicId = baseId + count;
            int delId = resources.getViewId(resources.right_key_row_delete);
            int npZeroId = resources.getViewId(resources.right_key_row_np0);

            if(dynamicId != delId && dynamicId != npZeroId) {
                buttons[i] = ((Activity) context).findViewById(dynamicId);
            } else {
                i--;
            }            count++;
        }
        // The right-hand zero key always ends up in the last slot.
        buttons[buttons.length - 1] = ((Activity)context).findViewById(resources.getViewId(resources.right_key_row_np0));
        return buttons;
    }

    /**
     * The array needs at least 10 slots; np1 to np9 fill slots 0 to 8 and np0 goes last.
     */
    public final ImageButton[] findButtonsInViewLayer2(ImageButton[] buttons, View view) {
        buttons[0] = view.findViewById(resources.getViewId(resources.key_translucent_np1));
        buttons[1] = view.findViewById(resources.getViewId(resources.key_translucent_np2));
        buttons[2] = view.findViewById(resources.getViewId(resources.key_translucent_np3));
        buttons[3] = view.findViewById(resources.getViewId(resources.key_translucent_np4));
        buttons[4] = view.findViewById(resources.getViewId(resources.key_translucent_np5));
        buttons[5] = view.findViewById(resources.getViewId(resources.key_translucent_np6));
        buttons[6] = view.findViewById(resources.getViewId(resources.key_translucent_np7));
        buttons[7] = view.findViewById(resources.getViewId(resources.key_translucent_np8));
        buttons[8] = view.findViewById(resources.getViewId(resources.key_translucent_np9));
        buttons[9] = view.findViewById(resources.getViewId(resources.key_translucent_np0));
        return buttons;
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result scales by screen density, e.g. 2 dp at
     * density 3.0 gives 6.0 px; callers cast it to int.
     */
    public final double dpToPx(int dp) {
        Resources resources = context.getResources();
        return TypedValue.applyDimension(1, (float)dp, resources.getDisplayMetrics());
    }

    /**
     * Draws new blank positions for all rows from the current columnCount: rows one and two pick
     * columnCount of 10 + columnCount slots, row three twice that of 9 + 2 × columnCount, row four
     * columnCount of 7 + columnCount. With columnCount 2 row three picks 4 of 13.
     */
    public final void resetRowOrders() {
        // The old row-one list is emptied before being replaced, so a reference from
        // getRowOrder(1) ends up empty, while old lists of the other rows keep their contents.
        this.rowOneOrder.clear();
        this.rowOneOrder = randomSortedIndices(columnCount, 10 + columnCount, 0);

        this.rowTwoOrder = randomSortedIndices(columnCount, 10 + columnCount, 0);
        this.rowThreeOrder = randomSortedIndices(columnCount << 1, 9 + (columnCount << 1), 0);
        this.rowFourOrder = randomSortedIndices(columnCount, 7 + columnCount, 0);
    }

    /**
     * Lays out upper-case letters with the digit top row and marks the mode 202.
     */
    public final void showUpperKeypad(ImageButton[] widgetNpButtons, ImageButton[] translucentNpButtons) {
        keypadType = 202;
        setupKeypad(widgetNpButtons, translucentNpButtons, resources.ds_no_0, resources.ds_txt_big_prefix);
    }

    /**
     * Ids key_np1 onward must be consecutive; all slots but the last are filled from them and the
     * last holds key_np0.
     */
    public final ImageButton[] findSpecialButtons(ImageButton[] buttons) {
        int baseId =  resources.getViewId(resources.key_np1);

        for(int i = 0; i < buttons.length -1; i++) {
            int dynamicId = baseId + i;
            buttons[i] = ((Activity) context).findViewById(dynamicId);
        }
        buttons[buttons.length - 1] = ((Activity) context).findViewById(resources.getViewId(resources.key_np0));

        return buttons;
    }

    /**
     * The array must hold at least 12 slots for the four-line keys np0 to np11.
     */
    public final ImageButton[] findButtonsInViewLayer3(ImageButton[] buttons, View view) {
        buttons[0] = view.findViewById(resources.getViewId(resources.key_four_lines_np0));
        buttons[1] = view.findViewById(resources.getViewId(resources.key_four_lines_np1));
        buttons[2] = view.findViewById(resources.getViewId(resources.key_four_lines_np2));
        buttons[3] = view.findViewById(resources.getViewId(resources.key_four_lines_np3));
        buttons[4] = view.findViewById(resources.getViewId(resources.key_four_lines_np4));
        buttons[5] = view.findViewById(resources.getViewId(resources.key_four_lines_np5));
        buttons[6] = view.findViewById(resources.getViewId(resources.key_four_lines_np6));
        buttons[7] = view.findViewById(resources.getViewId(resources.key_four_lines_np7));
        buttons[8] = view.findViewById(resources.getViewId(resources.key_four_lines_np8));
        buttons[9] = view.findViewById(resources.getViewId(resources.key_four_lines_np9));
        buttons[10] = view.findViewById(resources.getViewId(resources.key_four_lines_np10));
        buttons[11] = view.findViewById(resources.getViewId(resources.key_four_lines_np11));
        return buttons;
    }

    /**
     * Draws new blank positions, then redraws the last shown mode; for keypadType -1 only the
     * orders change.
     */
    public final void showKeypadByType(ImageButton[] widgetNpButtons, ImageButton[] translucentNpButtons) {
        resetRowOrders();

        switch (this.keypadType) {
            case 201: //소문자
                showLowerKeypad(widgetNpButtons, translucentNpButtons);
                break;
            case 202: //대문자
                showUpperKeypad(widgetNpButtons, translucentNpButtons);
                break;
            case 204: //특수문자
                showNumberKeypad(widgetNpButtons, translucentNpButtons);
                break;
        }
    }

    /**
     * Returns the full top row: cp keys 1 to 10 fill slots 0 to 9, then the row-0 extra buttons
     * from createButtons fill the rest, so createButtons must have run with the same columnCount.
     * With columnCount 2 slots 10 and 11 use ids 0 and 1.
     */
    public final ImageButton[] createButtonArray() {
        int keyCount = 1;
        ImageButton[] buttons = new ImageButton[10 + columnCount];

        for(int i = 0; i < 10 + columnCount; i++) {

            if(i < 10 + columnCount - columnCount) {
                String cpKey = resources.key_cp_prefix + keyCount;

                if(rootView != null) {
                    buttons[i] = rootView.findViewById(resources.getViewId(cpKey));
                } else {
                    buttons[i] = ((Activity) context).findViewById(resources.getViewId(cpKey));
                }

                keyCount++;

            } else {
                if(rootView != null) {
                    buttons[i] = rootView.findViewById(mvKeypadButtons[0][i - 10].getId());
                } else {
                    buttons[i] = ((Activity) context).findViewById((int)mvKeypadButtons[0][i-10].getId());
                }
            }
        }
        return buttons;
    }

    /**
     * Same widget keys as findButtonsInViewLayer1, looked up in the Activity instead of a view.
     */
    public final ImageButton[] findPrimaryButtons(ImageButton[] buttons) {
        buttons[0] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np0));
        buttons[1] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np1));
        buttons[2] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np2));
        buttons[3] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np3));
        buttons[4] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np4));
        buttons[5] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np5));
        buttons[6] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np6));
        buttons[7] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np7));
        buttons[8] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np8));
        buttons[9] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np9));
        buttons[10] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np10));
        buttons[11] = ((Activity)context).findViewById(resources.getViewId(resources.key_widget_np11));
        return buttons;
    }

    /**
     * Returns rows two to four in one array: cp keys 11-20 then row one's extra buttons, cp 21-29
     * then row two's, cp 30-36 then row three's. With columnCount 2 that is 10 + 2 + 9 + 4 + 7 + 2
     * = 34 buttons, as many as the letter-mode currentValues.
     */
    public final ImageButton[] collectAllButtons() {

        int i;
        int k = 0;

        if(columnCount != 0) {
            k = this.rowTwoOrder.size();
            int col_size = this.rowThreeOrder.size();
            k = k + col_size;
            col_size = this.rowFourOrder.size();
            k = k + col_size;
        }

        // 26 fixed keys (10 + 9 + 7) are added to the blank count.
        k = k + 10 + 9 + 7;

        ImageButton[] allButtons = new ImageButton[k];
        int m = -1;

        for(i = 0; i < 10; i++) {

            // cp key names are numbered on: 11-20 for the first row here, 21-29 and 30-36 below.
            String cpKey = resources.key_cp_prefix + (i + 11);
            m++;

            if(rootView != null) {
                allButtons[m] = rootView.findViewById(resources.getViewId(cpKey));
            } else {
                allButtons[m] = ((Activity) context).findViewById(resources.getViewId(cpKey));
            }
        }

        for(i = 0; i < this.rowTwoOrder.size(); i++) {
            m++;

            if(rootView != null) {
                allButtons[m] = rootView.findViewById((int)mvKeypadButtons[1][i].getId());
            } else {
                allButtons[m] = ((Activity)context).findViewById((int)mvKeypadButtons[1][i].getId());
            }
        }

        for(i = 0; i < 9; i++) {

            String cpKey = resources.key_cp_prefix + (i + 21);
            m++;

            if(rootView != null) {
                allButtons[m] = rootView.findViewById(resources.getViewId(cpKey));
            } else {
                allButtons[m] = ((Activity)context).findViewById(resources.getViewId(cpKey));
            }
        }

        for(i = 0; i < this.rowThreeOrder.size(); i++) {
            m++;

            if(rootView != null) {
                allButtons[m] = rootView.findViewById((int)mvKeypadButtons[2][i].getId());
            } else {
                allButtons[m] = ((Activity)context).findViewById((int)mvKeypadButtons[2][i].getId());
            }
        }

        for(i = 0; i < 7; i++) {

            String cpKey = resources.key_cp_prefix + (i + 30);
            m++;

            if(rootView != null) {
                allButtons[m] = rootView.findViewById(resources.getViewId(cpKey));
            } else {
                allButtons[m] = ((Activity)context).findViewById(resources.getViewId(cpKey));
            }
        }

        for(i = 0; i < this.rowFourOrder.size(); i++) {
            m++;

            if(rootView != null) {
                allButtons[m] = rootView.findViewById((int)mvKeypadButtons[3][i].getId());
            } else {
                allButtons[m] = ((Activity)context).findViewById((int)mvKeypadButtons[3][i].getId());
            }
        }
        return allButtons;
    }

    /**
     * Same translucent keys as findButtonsInViewLayer2, looked up in the Activity; np0 takes the
     * last slot.
     */
    public final ImageButton[] findSecondaryButtons(ImageButton[] buttons) {
        buttons[0] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np1));
        buttons[1] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np2));
        buttons[2] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np3));
        buttons[3] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np4));
        buttons[4] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np5));
        buttons[5] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np6));
        buttons[6] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np7));
        buttons[7] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np8));
        buttons[8] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np9));
        buttons[9] = ((Activity)context).findViewById(resources.getViewId(resources.key_translucent_np0));
        return buttons;
    }

    /**
     * Returns the live list, not a copy; it is replaced by the next show or shuffle call.
     */
    public final ArrayList getDisplayValues() {
        return this.displayValues;
    }

    /**
     * Same four-line keys as findButtonsInViewLayer3, looked up in the Activity.
     */
    public final ImageButton[] findTertiaryButtons(ImageButton[] buttons) {
        buttons[0] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np0));
        buttons[1] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np1));
        buttons[2] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np2));
        buttons[3] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np3));
        buttons[4] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np4));
        buttons[5] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np5));
        buttons[6] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np6));
        buttons[7] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np7));
        buttons[8] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np8));
        buttons[9] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np9));
        buttons[10] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np10));
        buttons[11] = ((Activity)context).findViewById(resources.getViewId(resources.key_four_lines_np11));
        return buttons;
    }
    /**
     * Returns the live list; setupKeypad clears or replaces it on the next layout.
     */
    public final ArrayList getCurrentValues() {
        return this.currentValues;
    }

    /**
     * Restores the plain digit order and resets descriptions only, without touching images; the
     * array may not be longer than 10.
     */
    public final void resetKeypad(ImageButton[] imageButtonArr) {
        baseList = (ArrayList) digits.clone();
        displayValues = (ArrayList) baseList.clone();

        int i = 0;
        int j = imageButtonArr.length;

        while (i < j) {
            String desc = byteToString((byte) displayValues.get(i));
            imageButtonArr[i].setContentDescription(desc);
            i++;
        }
        return;
    }


    /** Column count of the extra keys in each row (2 for the half-mode char keypad). */
    public final void setKeypadType(int count) {
        // Only stores the count; it takes effect at the next resetRowOrders and createButtons.
        columnCount = count;
    }

    /** New random row orders, then the extra key buttons in the four key rows. */
    public final void createKeys() {
        // Order matters: resetRowOrders reads columnCount, so setKeypadType must come first, and
        // createButtons then writes the same count back.
        resetRowOrders();
        createButtons(columnCount);
    }

    /**
     * Draws new blank positions without redrawing; the keys change at the next show call.
     */
    public final void reload() {
        resetRowOrders();
    }

    /** Layout params of the key bar. */
    public final android.widget.RelativeLayout.LayoutParams getKeypadParams() {
        // The key bar's parent must be a RelativeLayout, or the cast throws ClassCastException.
        return (android.widget.RelativeLayout.LayoutParams) findView(resources.char_keypad).getLayoutParams();
    }

    /** Layout params of the input box above the keys. */
    public final android.widget.RelativeLayout.LayoutParams getBottomParams() {
        return (android.widget.RelativeLayout.LayoutParams) findView(resources.insertbox).getLayoutParams();
    }

    /**
     * Searches rootView when one was given, otherwise the Activity that context must then be.
     */
    private View findView(String name) {
        int id = resources.getViewId(name);
        return rootView != null ? rootView.findViewById(id) : ((Activity) context).findViewById(id);
    }

    /** Nothing to prepare: the key tables are built per instance. */
    public static void prepare() {
    }
}
