package LanveZo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character-set constants of the wire client.
 */
final class CharacterSets {

	/** The charset used before the session's charset is known. */
	static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	private CharacterSets() {
	}
}
