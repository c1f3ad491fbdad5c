/*
 * Builds an image element from the img tag the breaker is on, then steps past that tag. The src
 * value is joined to the root's current directory with a backslash. A path that resolves inside
 * that directory is loaded as a file. A missing src, or one that resolves elsewhere, gives an
 * element made from a one-byte array. Width and height default to 10.
 */
package qline.html;

import qline.io.File;

public class ImageParser extends Parser {

    private ImageElement img;

    public ImageParser(Parser parent, HtmlBreaker hb) {
        super(parent, hb);
        int width = 10;
        int height = 10;

        Tag tag = hb.getTag();

        String srcStr;
        if ((srcStr = tag.getValue("src")) != null) {
            String path = getRoot().getCurrentDir().getAbsolutePath();
            String fullPath = path + '\\' + srcStr;
            if (isInsideDir(path, fullPath)) {
                img = new ImageElement(new File (fullPath));
            } else {
                img = new ImageElement(new byte[1]);
            }
        } else {
            img = new ImageElement(new byte[1]);
        }

        String widthStr;
        if ((widthStr = tag.getValue("width")) != null) {
            try {
                // A value such as "50px" throws NumberFormatException, so the width stays at 10.
                width = Integer.valueOf(widthStr, 10);
            } catch (NumberFormatException e) {
                // keep the default width
            }
        }

        String heightStr;
        if ((heightStr = tag.getValue("height")) != null) {
            try {
                height = Integer.valueOf(heightStr, 10);
            } catch (NumberFormatException e) {
                // keep the default height
            }
        }

        img.setSize(width, height);
        hb.next();
    }

    private static boolean isInsideDir(String base, String target) {
        try {
            // Canonical paths resolve ".." segments. The trailing separator makes base "/docs"
            // reject a target like "/docs2/a.png" that only shares its prefix. Any IOException
            // counts as outside.
            String basePath = new java.io.File(base).getCanonicalPath();
            String targetPath = new java.io.File(target).getCanonicalPath();
            if (!basePath.endsWith(java.io.File.separator)) {
                basePath = basePath + java.io.File.separator;
            }
            return targetPath.startsWith(basePath);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Override
    protected boolean isMyEndTag() {
        Tag tag = hb.getTag();
        if (tag ==  HtmlBreaker.END_TAG) {
            return true;
        }

        return false;
    }

    @Override
    public Element getElement() {
        return img;
    }
}
