/*
 * Converts JSON object text into a String-to-String HashMap using Jackson.
 */
package direction.push;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class JsonObjectUtil {

	/**
	 * json转map
	 *
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, String> parseJSON2Map(String jsonStr) {
		Map<String, String> map = new HashMap<String, String>();
		ObjectMapper mapper = new ObjectMapper();
		// The parametric type tells Jackson to build a HashMap with String keys and values rather
		// than an untyped map.
		JavaType javaType = mapper.getTypeFactory().constructParametricType(
				HashMap.class, String.class, String.class);
		try {
			// On IOException, which covers malformed JSON, the stack trace is printed and the
			// empty map created above is returned, so callers see no error.
			map = mapper.readValue(jsonStr, javaType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
}
