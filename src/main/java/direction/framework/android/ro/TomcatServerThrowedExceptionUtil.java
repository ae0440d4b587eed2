/*
 * Turns an HTTP 500 response into a Fault: the body is decoded as UTF-8, the text between the last
 * <pre> and </pre> becomes the stack, and part of the stack's first line becomes the message.
 */
package direction.framework.android.ro;

import java.io.UnsupportedEncodingException;

import org.springframework.web.client.HttpServerErrorException;

/**
 * 服务器检查到异常转储处理类
 * 
 * 
 */
public class TomcatServerThrowedExceptionUtil {

	public static Fault getErrorInfo(HttpServerErrorException e) {
		byte[] data = e.getResponseBodyAsByteArray();
		String rdata;
		try {
			rdata = new String(data, "UTF-8");
			String stack = getErrorStackStr(rdata);
			Fault fault = new Fault();
			fault.setException(e);
			fault.setServerStackInfo("[服务端错误]" + stack);
			fault.setErrorInfo(getErrorInfoFromStack(stack));
			return fault;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
	}

	private static String getErrorInfoFromStack(String stack) {
		// 响应中没有堆栈或堆栈只有一行时无法取出错误信息
		if (stack == null || stack.indexOf("\n") < 0) {
			return null;
		}
		String firstLine = stack.substring(0, stack.indexOf("\n"));
		String[] splitedLine = firstLine.split(":");
		// Example: the first line "java.lang.IllegalStateException: bad id" gives " bad id" with
		// its leading space. Only the piece between the first and second colon is kept, and a line
		// with no colon gives null.
		return splitedLine.length > 1 ? splitedLine[1] : null;
	}

	private static String getErrorStackStr(String msg) {
		if (msg == null) {
			return null;
		}
		int start = msg.lastIndexOf("<pre>");
		int end = msg.lastIndexOf("</pre>");
		if ((start > -1) && (end > -1)) {
			return msg.substring(start + "<pre>".length(), end);
		} else {
			return null;
		}
	}

}
