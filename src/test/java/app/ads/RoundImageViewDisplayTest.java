/*
 * Builds RoundImageView from attribute sets made in code, measures it and draws it into a bitmap.
 * It then checks the measured size, the radii the view keeps in private fields and, under native
 * graphics, the pixels it drew. view takes alternating attribute ids and string values, and field
 * reads a private float by reflection. drawAt measures with exact specs, lays the view out at the
 * origin and draws it onto an ARGB_8888 bitmap of the measured size.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.galvarix.widget.RoundImageView;
import com.talrarel.mahjong.puzzle.tower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** Job 20: RoundImageView takes its XML attributes, clips to a circle or rounded corners. */
@RunWith(RobolectricTestRunner.class)
public class RoundImageViewDisplayTest {
    private static RoundImageView view(Object... attrs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // attrs comes in pairs: an even index holds the attribute id and the next index its value,
        // so an odd count runs past the end of the array.
        for (int i = 0; i < attrs.length; i += 2) builder.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        AttributeSet set = builder.build();
        return new RoundImageView(RuntimeEnvironment.getApplication(), set);
    }

    private static float field(RoundImageView v, String name) throws Exception {
        Field f = RoundImageView.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Float) f.get(v);
    }

    private static Bitmap drawAt(RoundImageView v, int w, int h) {
        // Exact specs pass the requested size in unchanged, so any other measured size comes from
        // the view's own measuring.
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleIsMeasuredSquareFromTheSmallerSide() throws Exception {
        RoundImageView v = view(R.attr.isCircle, "true", R.attr.borderWidth, "4px", R.attr.borderColor, "#ff0000");
        drawAt(v, 120, 80);
        // Asked for 120 by 80 as a circle, the view settles on 80 by 80, the smaller side, and its
        // corner radius becomes half of that, 40.
        assertEquals(80, v.getMeasuredWidth());
        assertEquals(80, v.getMeasuredHeight());
        assertEquals(40f, field(v, "cornerRadius"), 0f);
        assertEquals(4f, field(v, "borderWidth"), 0f);
    }

    @Test
    public void eachUnsetCornerFallsBackToTheCornerRadius() throws Exception {
        RoundImageView v = view(R.attr.cornerRadius, "10px", R.attr.topLeftRadius, "3px", R.attr.bottomRightRadius, "6px");
        drawAt(v, 120, 80);
        assertEquals(120, v.getMeasuredWidth());
        // Only the top-left and bottom-right radii are given; top-right and bottom-left take
        // cornerRadius, 10.
        assertEquals(3f, field(v, "topLeftRadius"), 0f);
        assertEquals(10f, field(v, "topRightRadius"), 0f);
        assertEquals(10f, field(v, "bottomLeftRadius"), 0f);
        assertEquals(6f, field(v, "bottomRightRadius"), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBorderWithoutRadiiIsDrawnWithSquareCorners() {
        Bitmap drawn = drawAt(view(R.attr.borderWidth, "4px", R.attr.borderColor, "#ff0000"), 40, 40);
        // With a 4 px red border and no radii, the edge pixel (1, 20) and the corner pixel (0, 0)
        // are both red, while the centre (20, 20) stays transparent because no image is set.
        assertEquals(Color.RED, drawn.getPixel(1, 20));
        assertEquals(Color.RED, drawn.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(20, 20));
    }
}
