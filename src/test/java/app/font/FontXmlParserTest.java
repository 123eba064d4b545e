/*
 * Feeds font XML written as plain strings to FontXmlParser and checks both result kinds: a
 * provider request with its certificates, and a family of font files. The XML goes through a
 * Resources object that compiles attributes on the fly. Each test builds a pull parser over its
 * string with parser() and passes it together with res, the only shared state. Documents without a
 * font-family root must throw XmlPullParserException.
 */
package app.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import androidx.core.provider.FontRequest;

@RunWith(RobolectricTestRunner.class)
public class FontXmlParserTest
{
	/**
	 * The application's resources lend their assets, metrics and configuration to res, so
	 * references to android resources in the XML still resolve.
	 */
	private final Resources app = RuntimeEnvironment.getApplication().getResources();

	/**
	 * The app ships no font XML, so each element's attributes are compiled as aapt would, and the
	 * certificate array holds one certificate, bytes 1 2 3.
	 */
	private final Resources res = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration())
	{
		@Override
		public TypedArray obtainAttributes(AttributeSet set, int[] attrs)
		{
			AttributeSetBuilder compiled = Robolectric.buildAttributeSet();
			// Each raw attribute name is looked up as an attr of the lordaZa.project package and
			// re-added with its string value, so a name such as fontWeight reaches the requested
			// attrs array by its id.
			for (int i = 0; i < set.getAttributeCount(); i++)
				compiled.addAttribute(getIdentifier(set.getAttributeName(i), "attr", "lordaZa.project"),
						set.getAttributeValue(i));
			return super.obtainAttributes(compiled.build(), attrs);
		}

		@Override
		public String[] getStringArray(int id)
		{
			// Returned for any id, so whichever array fontProviderCerts names yields this single
			// certificate.
			return new String[] {"AQID"};
		}
	};

	private static XmlPullParser parser(String xml) throws XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}

	@Test
	public void readsAProviderRequestWithItsCertificates() throws Exception
	{
		// The certificate attribute names an existing android array only so that it resolves to an
		// id; the overridden getStringArray supplies the content.
		FontXmlParser.ProviderFont font = (FontXmlParser.ProviderFont) FontXmlParser.parse(parser(
				"<font-family fontProviderAuthority='com.example.fonts' fontProviderPackage='com.example'"
						+ " fontProviderQuery='Roboto' fontProviderCerts='@android:array/emailAddressTypes'/>"), res);

		FontRequest request = font.getRequest();
		assertEquals("com.example.fonts", request.getProviderAuthority());
		assertEquals("com.example", request.getProviderPackage());
		assertEquals("Roboto", request.getQuery());
		assertArrayEquals(new byte[] {1, 2, 3}, request.getCertificates().get(0).get(0));
		// No fetch strategy or timeout attribute is given, so 1 and 500 are the values the parser
		// uses when they are absent.
		assertEquals(1, font.getFetchStrategy());
		assertEquals(500, font.getTimeout());
	}

	@Test
	public void readsFontEntriesSkippingOtherTags() throws Exception
	{
		FontXmlParser.FontFamily family = (FontXmlParser.FontFamily) FontXmlParser.parse(parser(
				"<font-family>\n <font fontWeight='700' fontStyle='italic' ttcIndex='2'"
						+ " font='@android:drawable/btn_default'/>\n <other><font/></other>\n <font/>\n</font-family>"), res);

		// The font nested in other is skipped with its parent, so only the first and last font
		// count; the bare last one shows the defaults, weight 400 and upright.
		FontXmlParser.FontFile[] fonts = family.getChildren();
		assertEquals(2, fonts.length);
		assertEquals(700, fonts[0].getWeight());
		assertTrue(fonts[0].isItalic());
		assertEquals(2, fonts[0].getTtcIndex());
		assertEquals(android.R.drawable.btn_default, fonts[0].getResourceId());
		assertEquals(400, fonts[1].getWeight());
		assertFalse(fonts[1].isItalic());
		// A certificate array id of 0 yields an empty list.
		assertEquals(List.of(), FontXmlParser.loadCertificates(res, 0));
	}

	@Test
	public void aDocumentWithoutAFontFamilyStartTagThrows()
	{
		assertEquals("No start tag found",
				assertThrows(XmlPullParserException.class, () -> FontXmlParser.parse(parser(""), res)).getMessage());
		assertThrows(XmlPullParserException.class, () -> FontXmlParser.parse(parser("<font/>"), res));
	}
}
