/*
 * Reads a font-family XML resource into either a provider request or a set of local font files.
 * parse skips to the first start tag and hands it to readFontFamily, which passes it on to
 * readFamily. That method reads the family attributes. When authority, package and query are all
 * present it ignores the children and builds a ProviderFont with certificates from
 * loadCertificates; otherwise it collects each font child through readFont into a FontFamily.
 * skipElement is the shared helper that consumes an element whose start tag the parser is
 * currently on.
 */
package app.font;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.core.R;
import androidx.core.provider.FontRequest;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides method to parse xml.
 */
public abstract class FontXmlParser {

    /**
     * Returns the TypedValue type code of one entry. API 21 and later ask the array directly;
     * older releases copy the entry into a TypedValue and read its type.
     */
    private static int getValueType(TypedArray a, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return a.getType(index);
        }
        TypedValue value = new TypedValue();
        a.getValue(index, value);
        return value.type;
    }

    /**
     * Common result type of parse, implemented here by ProviderFont and FontFamily.
     */
    public interface FontEntry {
    }

    /**
     * Parses font family xml.
     * @param parser The Xml parser.
     * @param res The resources of Application.
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static FontEntry parse(XmlPullParser parser, Resources res)
            throws IOException, XmlPullParserException {
        int type;
        // Consumes everything before the first element, such as the XML declaration, comments and
        // whitespace.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        // Only END_DOCUMENT can end the loop otherwise, so the input held no element at all.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        // The result can be null when the family declares neither a provider nor any font element.
        return readFontFamily(parser, res);
    }

    /**
     * Load certificates.
     * @param resources The resources of Application.
     * @param certificates The certificate resources.
     * @return Return certificate list.
     */
    public static List loadCertificates(Resources resources, int certificates) {
        // A zero id means the certificates attribute was absent, which gives an empty list.
        if (certificates != 0) {
            TypedArray typedArray = resources.obtainTypedArray(certificates);
            try {
                if (typedArray.length() == 0) {
                    return Collections.emptyList();
                }
                List result = new ArrayList();
                // The type of the first entry decides the layout. For example, an array whose
                // entries are references to two string arrays gives a result of two lists, while
                // an array of plain strings is decoded as one list.
                if (getValueType(typedArray, 0) == TypedValue.TYPE_REFERENCE) {
                    // Nested arrays.
                    for (int i = 0; i < typedArray.length(); ++i) {
                        // Entries that do not resolve to a resource id are skipped, so the result
                        // can be shorter than the array.
                        int certId = typedArray.getResourceId(i, 0);
                        if (certId != 0) {
                            result.add(decodeCertificates(resources.getStringArray(certId)));
                        }
                    }
                } else {
                    // Only one array.
                    result.add(decodeCertificates(resources.getStringArray(certificates)));
                }
                return result;
            } finally {
                // Runs on every exit from the try, including the early empty-list return.
                typedArray.recycle();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Reads the font-family root element.
     * @param parser The Xml parser.
     * @param res The resources of Application.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static FontEntry readFontFamily(XmlPullParser parser, Resources res)
            throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the current event is a start tag named font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        final String tag = parser.getName();
        if (tag.equals("font-family")) {
            return readFamily(parser, res);
        } else {
            skipElement(parser);
            return null;
        }
    }

    private static FontEntry readFamily(XmlPullParser parser, Resources res)
            throws IOException, XmlPullParserException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        // Resolves the element's attributes against the FontFamily styleable, so the indices below
        // refer to that styleable.
        TypedArray array = res.obtainAttributes(attrs, R.styleable.FontFamily);
        String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
        String pkg = array.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
        // Stays 0 when the attribute is absent, and loadCertificates then returns an empty list.
        int certs = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // The fetch strategy defaults to 1 and timeout to 500 when the attributes are absent.
        int fetchStrategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int timeout = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        // Every value needed later is already in locals, so the array can be released before the
        // children are parsed.
        array.recycle();
        // All three attributes are required; a family with only some of them falls through to
        // local font parsing.
        if (authority != null && pkg != null && query != null) {
            // Consumes the family's children so that the parser ends on the family's own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }
            List certsList = loadCertificates(res, certs);
            FontRequest request = new FontRequest(authority, pkg, query, certsList);
            return new ProviderFont(request, fetchStrategy, timeout);
        }
        List fonts = new ArrayList();
        // Nested elements are fully consumed by readFont or skipElement, so the first END_TAG seen
        // here belongs to the family.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-element events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String tag = parser.getName();
            if (tag.equals("font")) {
                fonts.add(readFont(parser, res));
            } else {
                skipElement(parser);
            }
        }
        if (fonts.isEmpty()) {
            // No defined fonts
            return null;
        }
        return new FontFamily((FontFile[]) fonts.toArray(new FontFile[fonts.size()]));
    }

    private static FontFile readFont(XmlPullParser parser, Resources res)
            throws IOException, XmlPullParserException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray array = res.obtainAttributes(attrs, R.styleable.FontFamilyFont);
        // Each attribute below prefers the app-namespace form and falls back to the
        // android-namespace form only when the first is unset.
        int weightAttr = array.hasValue(R.styleable.FontFamilyFont_fontWeight)
                ? R.styleable.FontFamilyFont_fontWeight
                : R.styleable.FontFamilyFont_android_fontWeight;
        int weight = array.getInt(weightAttr, 400/* default value */);
        int italicAttr = array.hasValue(R.styleable.FontFamilyFont_fontStyle)
                ? R.styleable.FontFamilyFont_fontStyle
                : R.styleable.FontFamilyFont_android_fontStyle;
        // Only a style value of exactly 1 counts as italic, so 0 or an absent attribute gives
        // false.
        boolean italic = 1 == array.getInt(italicAttr, 0/* default to false(0)*/);
        int ttcIndexAttr = array.hasValue(R.styleable.FontFamilyFont_ttcIndex)
                ? R.styleable.FontFamilyFont_ttcIndex
                : R.styleable.FontFamilyFont_android_ttcIndex;
        int variationSettingsAttr = array.hasValue(R.styleable.FontFamilyFont_fontVariationSettings)
                ? R.styleable.FontFamilyFont_fontVariationSettings
                : R.styleable.FontFamilyFont_android_fontVariationSettings;
        String variationSettings = array.getString(variationSettingsAttr);
        int ttcIndex = array.getInt(ttcIndexAttr, 0);
        int resourceAttr = array.hasValue(R.styleable.FontFamilyFont_font)
                ? R.styleable.FontFamilyFont_font
                : R.styleable.FontFamilyFont_android_font;
        // The same attribute is read twice: resourceId is 0 when it is not a reference, and
        // filename is its string form, which is null when absent.
        int resourceId = array.getResourceId(resourceAttr, 0);
        String filename = array.getString(resourceAttr);
        array.recycle();
        // Consumes any children so that readFamily resumes right after this font's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }
        return new FontFile(filename, weight, italic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Precondition: the parser is on a start tag. The depth counts open elements, so for
     * <a><b/></a> starting on a, b's start raises it to 2, b's end lowers it to 1 and a's end
     * lowers it to 0, leaving the parser on a's end tag.
     */
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }

    /**
     * Decodes each Base64 string to bytes, keeping the input order; Base64.decode throws
     * IllegalArgumentException on malformed input.
     */
    private static List decodeCertificates(String[] certificates) {
        List certList = new ArrayList();
        for (String cert : certificates) {
            byte[] decoded = Base64.decode(cert, Base64.DEFAULT);
            certList.add(decoded);
        }
        return certList;
    }

    /**
     * Provider request with the fetch strategy and timeout read from the font-family attributes.
     */
    public static final class ProviderFont implements FontEntry {

        private final FontRequest request;
        private final int fetchStrategy;
        private final int timeout;

        public ProviderFont(FontRequest request, int fetchStrategy, int timeout) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeout;
        }

        public int getFetchStrategy() {
            return fetchStrategy;
        }

        public FontRequest getRequest() {
            return request;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    /**
     * Local-font result whose children follow the document order of the font elements.
     */
    public static final class FontFamily implements FontEntry {

        private final FontFile[] children;

        public FontFamily(FontFile[] children) {
            this.children = children;
        }

        /**
         * Returns the stored array itself, so changes to its slots are shared with this object.
         */
        public FontFile[] getChildren() {
            return children;
        }
    }

    /**
     * Values read from one font element by readFont.
     */
    public static final class FontFile {

        private final String path;
        private int weight;
        private boolean italic;
        private String variationSettings;
        private int ttcIndex;
        private int resourceId;

        public FontFile(String path, int weight, boolean italic, String variationSettings,
                int ttcIndex, int resourceId) {
            this.path = path;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public String getPath() {
            return path;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getResourceId() {
            return resourceId;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public String getVariationSettings() {
            return variationSettings;
        }
    }
}
