/*
 * Resolves charset constants once, at class load: the platform default charset and, when the
 * runtime supports it, the SJIS charset.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public abstract class CharsetDefaults {

	public static final Charset DEFAULT_CHARSET = Charset.defaultCharset();
	public static final Charset SJIS_CHARSET;

	static {
		Charset otherCharset = null;
		Charset sjisCharset = null;
		// If SJIS is unsupported, the exception is swallowed and SJIS_CHARSET stays null instead
		// of failing class initialization, so readers must check it for null.
		try {
			sjisCharset = Charset.forName("SJIS");
		} catch (UnsupportedCharsetException uce) {
			// continue
		}
		SJIS_CHARSET = sjisCharset;


		try {
			Charset.forName("");
		} catch (UnsupportedCharsetException uce) {
			// continue
		}
		try {
			otherCharset = Charset.forName("");
		} catch (UnsupportedCharsetException uce) {
			// continue
		}
		if ((SJIS_CHARSET == null || !SJIS_CHARSET.equals(DEFAULT_CHARSET)) && otherCharset != null) {
			otherCharset.equals(DEFAULT_CHARSET);
		}
	}

}
