/*
 * Static drawing and number helpers for the canvas. The drawing helpers copy one rectangle out of
 * a sprite sheet by clipping to the destination box and drawing the whole image shifted, so only
 * the region lands on screen; transformed drawing goes through Nokia's DirectGraphics. Both region
 * helpers reset the clip to the full screen when done, so a clip the caller set before is lost.
 * The rest split an int into digits, pick a random int in a range, test rectangle overlap and sort
 * an int array.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteUtil
{
    /**
     * Local transform codes; the draw methods map each to a DirectGraphics manipulation value,
     * where 8192 and 16384 are its horizontal and vertical flip flags and the degrees give the
     * rotation.
     */
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT90 = 3;
    public static final int TRANS_ROT180 = 2;
    public static final int TRANS_ROT270 = 1;
    public static final int TRANS_MIRROR = 4;
    public static final int TRANS_MIRROR_ROT180 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;
    public static final int TRANS_MIRROR_ROT270 = 5;

    /**
     * One generator shared by every randomInRange call.
     */
    private static Random random = new Random();

    private SpriteUtil()
    {
    }

    // Writes the digit count first, followed by the digits from most to least significant.
    public static void splitDigits(int value, int[] digits)
    {
        int count = 0;
        int[] buf = new int[20];

        // Digits are collected least significant first; the do-while makes zero still yield one
        // digit.
        do {
            buf[count] = value % 10;
            value /= 10;
            count++;
        } while (value != 0);

        buf[count] = count;
        // Reads buf backwards from the count, e.g. 305 leaves buf as 5, 0, 3, 3, so digits becomes
        // 3, 3, 0, 5; digits must hold count + 1 entries.
        for (int i = count; i >= 0; i--) {
            digits[count - i] = buf[i];
        }
    }

    
    // Manipulation values are Nokia DirectGraphics rotation degrees combined with flip flags.
    public static void drawTransformedSprite(Graphics g, Image src, int transform, int x, int y)
    { 
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch(transform)
        {
        // Unknown codes draw the image untransformed.
        default:
            dg.drawImage(src, x, y, 0, 0);
            break;

        case TRANS_NONE:
            dg.drawImage(src, x, y, 0, 0);
            break;

        case TRANS_ROT270:
            dg.drawImage(src, x, y, 0, 270);
            break;

        case TRANS_ROT180:
            dg.drawImage(src, x, y, 0, 180);
            break;

        case TRANS_ROT90:
            dg.drawImage(src, x, y, 0, 90);
            break;

        case TRANS_MIRROR:
            dg.drawImage(src, x, y, 0, 8192);
            break;

        case TRANS_MIRROR_ROT270:
            dg.drawImage(src, x, y, 0, 16654);
            break;

        case TRANS_MIRROR_ROT180:
            dg.drawImage(src, x, y, 0, 16384);
            break;

        case TRANS_MIRROR_ROT90:
            dg.drawImage(src, x, y, 0, 8462);
            break;
        }
    }

    
    /**
     * Clips to the destination box and shifts the whole image so the chosen region lands at
     * place_x, place_y. For rotations by 90 or 270 the clip swaps width and height. After a flip
     * or rotation the region's offset is measured from the other edge, e.g. for TRANS_MIRROR on a
     * 200-px-wide image, a region at left 0, width 58 lies at 142 in the flipped image, so the
     * image is drawn at place_x - 142.
     */
    public static void drawSpriteRegion(Graphics g, Image src, int left, int top, 
        int width, int height, int transform, int place_x, int place_y)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch(transform)
        {
        default:
            g.setClip(place_x, place_y, width, height);
            dg.drawImage(src, place_x - left, place_y - top, 0, 0);
            break;

        case TRANS_NONE:
            g.setClip(place_x, place_y, width, height);
            dg.drawImage(src, place_x - left, place_y - top, 0, 0);
            break;

        case TRANS_ROT270:
            g.setClip(place_x, place_y, height, width);
            dg.drawImage(src, place_x - (src.getHeight() - top - height), place_y - left, 0, 270);
            break;

        case TRANS_ROT180:
            g.setClip(place_x, place_y, width, height);
            dg.drawImage(src, place_x - (src.getWidth() - left - width), place_y - (src.getHeight() - top - height), 0, 180);
            break;

        case TRANS_ROT90:
            g.setClip(place_x, place_y, height, width);
            dg.drawImage(src, place_x - top, place_y - (src.getWidth() - left - width), 0, 90);
            break;

        case TRANS_MIRROR:
            g.setClip(place_x, place_y, width, height);
            dg.drawImage(src, place_x - (src.getWidth() - left - width), place_y - top, 0, 8192);
            break;

        case TRANS_MIRROR_ROT270:
            g.setClip(place_x, place_y, height, width);
            dg.drawImage(src, place_x - (src.getHeight() - top - height), place_y - (src.getWidth() - left - width), 0, 8282);
            break;

        case TRANS_MIRROR_ROT180:
            g.setClip(place_x, place_y, width, height);
            dg.drawImage(src, place_x - left, place_y - (src.getHeight() - top - height), 0, 16384);
            break;

        case TRANS_MIRROR_ROT90:
            g.setClip(place_x, place_y, height, width);
            dg.drawImage(src, place_x - top, place_y - left, 0, 8462);
            break;
        }
        // Reset to the full screen, so a clip set by the caller is not kept.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    

    
    /**
     * Untransformed version using plain Graphics, e.g. the 17 by 35 region at 0x56 (86), 0 placed
     * at 69, 45 draws the image at -17, 45 with the clip letting only x 69 to 86 through.
     */
    public static void drawSpriteRect(Graphics g, Image src, int left, int top, int width, 
        int height, int place_x, int place_y)
    {
        int dx = place_x - left;
        int dy = place_y - top;
        g.setClip(place_x, place_y, width, height);
        g.drawImage(src, dx, dy, 0);
        // This clip reset uses the literal 176 by 208 screen size.
        g.setClip(0, 0, 176, 208);
    }

    
    /**
     * Returns a value in the closed range between the two bounds given in either order, e.g. (3,
     * 1) gives 1, 2 or 3.
     */
    public static int randomInRange(int lower, int upper)
    {
        if(lower == upper)
            return lower;
        
        int hi, lo;
        if (lower > upper) {
            hi = lower;
            lo = upper;
        } else {
            hi = upper;
            lo = lower;
        }
        return (Math.abs(random.nextInt()) % (hi - lo + 1)) + lo;
    }

    
    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: x1 + w1 equal to x2
     * passes.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        return x1 + w1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 <= y2 + h2;
    }
    
    
    /**
     * In-place selection sort: each pass finds the largest (isGreater) or smallest remaining value
     * and swaps it into position i, giving descending or ascending order. Strict comparisons keep
     * the first of equal values found; arrays of length 0 or 1 are left as they are.
     */
    public static void sortArray(int arr[], boolean isGreater)
    {
        
        for(int i = 0; i < arr.length-1; i++) 
        { 
            int delta = i; 
            for(int j = i+1; j < arr.length ; j++) 
            { 
                if(isGreater) 
                { 
                    if((arr[j]>arr[delta])) 
                        delta = j; 
                }
                else 
                { 
                    if(arr[j]<arr[delta]) 
                        delta = j; 
                    } 
                } 
            
            int temple = arr[i]; 
            arr[i] = arr[delta]; 
            arr[delta] = temple; 
        } 
    }

    
}
