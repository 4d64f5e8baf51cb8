package zenrarex.com.flyingfile;

public class FlyingFileConst {

    /**
     * Colour modes of DialogTwoButton. The ordinal is the colour mode the dialog takes, matching
     * MyApplication.COLORMODE_LIME (1) and COLORMODE_BLUE (2).
     */
    public enum DialogColor {
        COLORMODE_NONE,
        COLORMODE_LIME,
        COLORMODE_BLUE
    }
}
