/*
 * Downloads an XML update descriptor over HTTP GET and copies the text of selected child elements
 * of its root into an UpdateInfo. parse gets the response stream from readDataFromInternet and
 * builds a DOM with an entity resolver that answers every external entity request with an
 * in-memory reader, so no DTD or entity is fetched from its system id. It then walks only the
 * root's direct element children and closes the stream. Unknown element names are ignored, and
 * non-numeric text in the numeric fields makes parse throw NumberFormatException.
 */
package direction.framework.android.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * 描述:下载更新描述文件,并获得小版本升级信息
 */
public class UpdateFileParser {
	private static final String tag = "UpdateFileParser";

	/**
	 * 
	 * 描述:下载网络上的文件并进行读取解析
	 * 
	 * @param strPath
	 *            下载的URL
	 * @return 返回解析后的更新信息
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static UpdateInfo parse(String strPath)
			throws ParserConfigurationException, SAXException, IOException {
		// Any field whose element is absent from the descriptor keeps the value UpdateInfo starts
		// with.
		UpdateInfo info = new UpdateInfo();
		// 从网络上获得更新描述文件
		DocumentBuilder builder = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder(); // 生成解析器
		// 不加载外部实体
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId)
					throws SAXException, IOException {
				return new InputSource(new StringReader(""));
			}
		});
		// For any status other than 200 this is null, and DocumentBuilder.parse rejects a null
		// stream with IllegalArgumentException, so that response ends as an exception rather than
		// an empty UpdateInfo.
		InputStream is = readDataFromInternet(strPath); // 获得文件流
		Document doc = builder.parse(is); // 开始解析
		Element root = doc.getDocumentElement(); // 得到根节点
		// The child list also holds whitespace text and comment nodes between elements, which the
		// type check below skips; elements nested deeper than the root's children are never
		// visited.
		NodeList nl = root.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			Element nElement = (Element) node;

			if ("updateUsers".equals(nElement.getNodeName())) {
				// An empty updateUsers element has no child, so this null check leaves the field
				// at its default. getFirstChild returns only the first node, so text split by a
				// comment or CDATA section gives just its first piece.
				Node child = nElement.getFirstChild(); // 得到它的唯一子节点
				if (child != null) {
					info.setUpdateUsers(child.getNodeValue()); // 获得节点的TEXT值
				}
			}

			// Each element name matches at most one branch, so splitting the checks into separate
			// if chains does not change the result.
			if ("versionCode".equals(nElement.getNodeName())) {
				Node child = nElement.getFirstChild(); // 得到它的唯一子节点
				String versionCodeStr = child.getNodeValue();
				// The Integer parse does not trim, so text such as " 12" with surrounding
				// whitespace throws NumberFormatException out of parse.
				info.setVersionCode(new Integer(versionCodeStr).intValue()); // 获得节点的TEXT值
			} else if ("versionName".equals(nElement.getNodeName())) {
				Node child = nElement.getFirstChild(); // 得到它的唯一子节点
				info.setVersionName(child.getNodeValue()); // 获得节点的TEXT值
			}

			if ("minUsableClientVersionCode".equals(nElement.getNodeName())) {
				Node child = nElement.getFirstChild(); // 得到它的唯一子节点
				String minAppVersionCode = child.getNodeValue();
				info.setMinUsableClientVersionCode(new Integer(minAppVersionCode)
						.intValue()); // 获得节点的TEXT值
			} else if ("url".equals(nElement.getNodeName())) {
				Node child = nElement.getFirstChild(); // 得到它的唯一子节点
				info.setUrl(child.getNodeValue()); // 获得节点的TEXT值
			} else if ("description".equals(nElement.getNodeName())) {
				// An empty description element has no child, and the resulting
				// NullPointerException is caught and printed; description stays unset and the loop
				// goes on.
				try {
					Node child = nElement.getFirstChild(); // 得到它的唯一子节点
					info.setDescription(child.getNodeValue()); // 获得节点的TEXT值
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// By this point the DOM is fully built, so the stream is no longer read.
		is.close();
		return info;
	}

	/**
	 * Sends the request with 5-second connect and read timeouts. A timeout surfaces as
	 * SocketTimeoutException, which GetUpdateInfoTask checks for.
	 */
	private static InputStream readDataFromInternet(String strPath)
			throws IOException {
		InputStream in = null; // 定义返回值

		// 从网络上读取数据流
		URL url = new URL(strPath); // 根据路径创建URL
		HttpURLConnection conn = (HttpURLConnection) url.openConnection(); // 通过URL创建Http连接
		// 设置Http参数
		conn.setConnectTimeout(5 * 1000); // 连接时间5秒
		conn.setReadTimeout(5 * 1000); // 读取时间5秒
		conn.setRequestMethod("GET"); // 设置请求方法
		// getResponseCode sends the request and waits for the status line.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			in = conn.getInputStream();
		}
		return in;
	}

	/**
	 * Parses the descriptor at a fixed local address and prints the UpdateInfo through its
	 * toString.
	 */
	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
		System.out.println(parse("http://localhost:8088/FreewayPublicServer/ClientUpdate/update_android.xml"));
	}
}
