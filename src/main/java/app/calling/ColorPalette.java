/*
 * A fixed palette of 140 color resource ids, looked up through CallbackBridge and addressed by
 * index. getColorResId returns the id at an index. getContrastTextColor reads the same entry as a
 * color string, converts it to HSV and returns black for bright colors and white for dark ones, so
 * text drawn on a palette color stays readable. Both methods index the same array, so the valid
 * indices for each are 0 to 139.
 */
package app.calling;

import android.content.Context;
import android.graphics.Color;

import com.altaria.android.ims.call.CallbackBridge;

public class ColorPalette {
    /**
     * The array is built in the static initializer, so all 140 CallbackBridge lookups run once,
     * when the class is first used. Entries are boxed Integers; getColorResId unboxes them on
     * return, and getContrastTextColor calls intValue explicitly.
     */
    public static final Integer[] colorResIds = {
            CallbackBridge.ColorIds.paletteColor0(), CallbackBridge.ColorIds.paletteColor1(),
            CallbackBridge.ColorIds.paletteColor2(), CallbackBridge.ColorIds.paletteColor3(),
            CallbackBridge.ColorIds.paletteColor4(), CallbackBridge.ColorIds.paletteColor5(),
            CallbackBridge.ColorIds.paletteColor6(), CallbackBridge.ColorIds.paletteColor7(),
            CallbackBridge.ColorIds.paletteColor8(), CallbackBridge.ColorIds.paletteColor9(),
            CallbackBridge.ColorIds.paletteColor10(), CallbackBridge.ColorIds.paletteColor11(),
            CallbackBridge.ColorIds.paletteColor12(), CallbackBridge.ColorIds.paletteColor13(),
            CallbackBridge.ColorIds.paletteColor14(), CallbackBridge.ColorIds.paletteColor15(),
            CallbackBridge.ColorIds.paletteColor16(), CallbackBridge.ColorIds.paletteColor17(),
            CallbackBridge.ColorIds.paletteColor18(), CallbackBridge.ColorIds.paletteColor19(),
            CallbackBridge.ColorIds.paletteColor20(), CallbackBridge.ColorIds.paletteColor21(),
            CallbackBridge.ColorIds.paletteColor22(), CallbackBridge.ColorIds.paletteColor23(),
            CallbackBridge.ColorIds.paletteColor24(), CallbackBridge.ColorIds.paletteColor25(),
            CallbackBridge.ColorIds.paletteColor26(), CallbackBridge.ColorIds.paletteColor27(),
            CallbackBridge.ColorIds.paletteColor28(), CallbackBridge.ColorIds.paletteColor29(),
            CallbackBridge.ColorIds.paletteColor30(), CallbackBridge.ColorIds.paletteColor31(),
            CallbackBridge.ColorIds.paletteColor32(), CallbackBridge.ColorIds.paletteColor33(),
            CallbackBridge.ColorIds.paletteColor34(), CallbackBridge.ColorIds.paletteColor35(),
            CallbackBridge.ColorIds.paletteColor36(), CallbackBridge.ColorIds.paletteColor37(),
            CallbackBridge.ColorIds.paletteColor38(), CallbackBridge.ColorIds.paletteColor39(),
            CallbackBridge.ColorIds.paletteColor40(), CallbackBridge.ColorIds.paletteColor41(),
            CallbackBridge.ColorIds.paletteColor42(), CallbackBridge.ColorIds.paletteColor43(),
            CallbackBridge.ColorIds.paletteColor44(), CallbackBridge.ColorIds.paletteColor45(),
            CallbackBridge.ColorIds.paletteColor46(), CallbackBridge.ColorIds.paletteColor47(),
            CallbackBridge.ColorIds.paletteColor48(), CallbackBridge.ColorIds.paletteColor49(),
            CallbackBridge.ColorIds.paletteColor50(), CallbackBridge.ColorIds.paletteColor51(),
            CallbackBridge.ColorIds.paletteColor52(), CallbackBridge.ColorIds.paletteColor53(),
            CallbackBridge.ColorIds.paletteColor54(), CallbackBridge.ColorIds.paletteColor55(),
            CallbackBridge.ColorIds.paletteColor56(), CallbackBridge.ColorIds.paletteColor57(),
            CallbackBridge.ColorIds.paletteColor58(), CallbackBridge.ColorIds.paletteColor59(),
            CallbackBridge.ColorIds.paletteColor60(), CallbackBridge.ColorIds.paletteColor61(),
            CallbackBridge.ColorIds.paletteColor62(), CallbackBridge.ColorIds.paletteColor63(),
            CallbackBridge.ColorIds.paletteColor64(), CallbackBridge.ColorIds.paletteColor65(),
            CallbackBridge.ColorIds.paletteColor66(), CallbackBridge.ColorIds.paletteColor67(),
            CallbackBridge.ColorIds.paletteColor68(), CallbackBridge.ColorIds.paletteColor69(),
            CallbackBridge.ColorIds.paletteColor70(), CallbackBridge.ColorIds.paletteColor71(),
            CallbackBridge.ColorIds.paletteColor72(), CallbackBridge.ColorIds.paletteColor73(),
            CallbackBridge.ColorIds.paletteColor74(), CallbackBridge.ColorIds.paletteColor75(),
            CallbackBridge.ColorIds.paletteColor76(), CallbackBridge.ColorIds.paletteColor77(),
            CallbackBridge.ColorIds.paletteColor78(), CallbackBridge.ColorIds.paletteColor79(),
            CallbackBridge.ColorIds.paletteColor80(), CallbackBridge.ColorIds.paletteColor81(),
            CallbackBridge.ColorIds.paletteColor82(), CallbackBridge.ColorIds.paletteColor83(),
            CallbackBridge.ColorIds.paletteColor84(), CallbackBridge.ColorIds.paletteColor85(),
            CallbackBridge.ColorIds.paletteColor86(), CallbackBridge.ColorIds.paletteColor87(),
            CallbackBridge.ColorIds.paletteColor88(), CallbackBridge.ColorIds.paletteColor89(),
            CallbackBridge.ColorIds.paletteColor90(), CallbackBridge.ColorIds.paletteColor91(),
            CallbackBridge.ColorIds.paletteColor92(), CallbackBridge.ColorIds.paletteColor93(),
            CallbackBridge.ColorIds.paletteColor94(), CallbackBridge.ColorIds.paletteColor95(),
            CallbackBridge.ColorIds.paletteColor96(), CallbackBridge.ColorIds.paletteColor97(),
            CallbackBridge.ColorIds.paletteColor98(), CallbackBridge.ColorIds.paletteColor99(),
            CallbackBridge.ColorIds.paletteColor100(), CallbackBridge.ColorIds.paletteColor101(),
            CallbackBridge.ColorIds.paletteColor102(), CallbackBridge.ColorIds.paletteColor103(),
            CallbackBridge.ColorIds.paletteColor104(), CallbackBridge.ColorIds.paletteColor105(),
            CallbackBridge.ColorIds.paletteColor106(), CallbackBridge.ColorIds.paletteColor107(),
            CallbackBridge.ColorIds.paletteColor108(), CallbackBridge.ColorIds.paletteColor109(),
            CallbackBridge.ColorIds.paletteColor110(), CallbackBridge.ColorIds.paletteColor111(),
            CallbackBridge.ColorIds.paletteColor112(), CallbackBridge.ColorIds.paletteColor113(),
            CallbackBridge.ColorIds.paletteColor114(), CallbackBridge.ColorIds.paletteColor115(),
            CallbackBridge.ColorIds.paletteColor116(), CallbackBridge.ColorIds.paletteColor117(),
            CallbackBridge.ColorIds.paletteColor118(), CallbackBridge.ColorIds.paletteColor119(),
            CallbackBridge.ColorIds.paletteColor120(), CallbackBridge.ColorIds.paletteColor121(),
            CallbackBridge.ColorIds.paletteColor122(), CallbackBridge.ColorIds.paletteColor123(),
            CallbackBridge.ColorIds.paletteColor124(), CallbackBridge.ColorIds.paletteColor125(),
            CallbackBridge.ColorIds.paletteColor126(), CallbackBridge.ColorIds.paletteColor127(),
            CallbackBridge.ColorIds.paletteColor128(), CallbackBridge.ColorIds.paletteColor129(),
            CallbackBridge.ColorIds.paletteColor130(), CallbackBridge.ColorIds.paletteColor131(),
            CallbackBridge.ColorIds.paletteColor132(), CallbackBridge.ColorIds.paletteColor133(),
            CallbackBridge.ColorIds.paletteColor134(), CallbackBridge.ColorIds.paletteColor135(),
            CallbackBridge.ColorIds.paletteColor136(), CallbackBridge.ColorIds.paletteColor137(),
            CallbackBridge.ColorIds.paletteColor138(), CallbackBridge.ColorIds.paletteColor139()
    };


    /**
     * There is no range check: an index below 0 or above 139 throws
     * ArrayIndexOutOfBoundsException, and nothing wraps the index into range.
     */
    public static int getColorResId(int index) {
        return colorResIds[index];
    }

    // Picks black or white text depending on the brightness of the palette color
    public static int getContrastTextColor(int index, Context context) {
        // The index is used before the context, so an out-of-range index throws before any
        // resource is read.
        int resId = colorResIds[index].intValue();
        // The color resource is read as text, so its value must be a form that Color.parseColor
        // accepts, such as #RRGGBB, #AARRGGBB or a named color; anything else makes parseColor
        // throw IllegalArgumentException.
        String colorInHex = context.getString(resId);
        int color = Color.parseColor(colorInHex);
        float[] hsv = new float[3];
        // hsv[2] is the value component: the largest of the red, green and blue channels divided
        // by 255, from 0 to 1, with alpha ignored. Example: #808080 gives 128/255, about 0.50, so
        // white text; #FFFF00 gives 1.0, so black text.
        Color.colorToHSV(color, hsv);
        // Because value looks only at the largest channel, saturated colors count as bright: pure
        // blue #0000FF has value 1.0 and gets black text. #A0A0A0 gives 160/255, about 0.63, just
        // above the threshold, so it also gets black.
        if(hsv[2] > 0.6){
            return Color.BLACK;
        }else{
            return Color.WHITE;
        }
    }
}
