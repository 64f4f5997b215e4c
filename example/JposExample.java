import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.ibm.jpos.services.ibmprinter.FiscalPrinterInformation;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Does the JavaPOS control's part for one device: finds its service through the
 * loader (jpos.xml), opens it with callbacks that print each event, claims and
 * enables it, calls the methods given on the command line and prints their
 * results, then closes it.
 *
 * <pre>
 * java JposExample LOGICAL_NAME [method [arg ...]] ...
 * </pre>
 *
 * Each method of the service is followed by as many arguments as it takes:
 * numbers, true/false, text (\n, \r, \t, \e for ESC and \xNN are understood),
 * int[] as 1,2,3, and for an Object argument: bytes:TEXT (a byte[]), buffer:N
 * (an empty byte[N]), int:N (an Integer), sb:TEXT (a StringBuffer), bool:true|false
 * (a Boolean), bitmap:STATION,FILE,WIDTH,ALIGNMENT (the printer's DirectIOBitmapInfo),
 * fiscalinfo: (an empty FiscalPrinterInformation, printed after the call) or plain text.
 * "sleep MS" waits for events. The system property errorResponse (retry, clear
 * or continueinput) answers each ErrorEvent.
 */
public class JposExample implements EventCallbacks {

	private final BaseControl source = (BaseControl) Proxy.newProxyInstance(
			BaseControl.class.getClassLoader(), new Class[] { BaseControl.class },
			(proxy, method, args) -> method.getName().equals("toString") ? "JposExample" : null);

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: JposExample LOGICAL_NAME [method [arg ...]] ...");
			System.exit(2);
		}
		int rc = 0;
		JposServiceConnection connection = JposServiceLoader.findService(args[0]);
		connection.connect();
		BaseService service = (BaseService) connection.getService();
		try {
			service.open(args[0], new JposExample());
			service.claim(1000);
			service.setDeviceEnabled(true);
			System.out.println("opened " + args[0] + ": " + service.getDeviceServiceDescription());
			for (int i = 1; i < args.length;)
				i = call(service, args, i);
		} catch (JposException e) {
			System.out.println("JposException " + e.getErrorCode() + "/" + e.getErrorCodeExtended() + ": " + e.getMessage());
			rc = 1;
		} finally {
			try {
				service.close();
			} catch (JposException e) {
				System.out.println("close: JposException " + e.getErrorCode());
			}
			connection.disconnect();
		}
		System.exit(rc);
	}

	/**
	 * Calls the method named at args[i] with the arguments after it and prints
	 * the result or the JposException.
	 *
	 * @return the index of the next call.
	 */
	private static int call(BaseService service, String[] args, int i) throws Exception {
		String name = args[i++];
		if (name.equals("sleep")) {
			Thread.sleep(Long.parseLong(args[i]));
			return i + 1;
		}
		Method method = null;
		for (Method m : service.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() <= args.length - i
					&& (method == null || m.getParameterCount() > method.getParameterCount()))
				method = m;
		if (method == null)
			throw new IllegalArgumentException("No method " + name + " with enough arguments");
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		for (int k = 0; k < types.length; k++)
			values[k] = convert(types[k], args[i++]);
		StringBuilder line = new StringBuilder(name);
		try {
			Object result = method.invoke(service, values);
			if (method.getReturnType() != void.class)
				line.append(" = ").append(show(result));
			else
				line.append(": ok");
			for (Object value : values)
				if (value != null && (value.getClass().isArray() || value instanceof StringBuffer
						|| value instanceof FiscalPrinterInformation))
					line.append(" ").append(show(value));
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (!(e.getCause() instanceof JposException))
				throw e;
			JposException je = (JposException) e.getCause();
			line.append(": JposException ").append(je.getErrorCode()).append("/").append(je.getErrorCodeExtended())
					.append(" ").append(je.getMessage());
		}
		System.out.println(line);
		return i;
	}

	private static Object convert(Class<?> type, String arg) {
		if (type == int.class)
			return Integer.decode(arg);
		if (type == long.class)
			return Long.decode(arg);
		if (type == boolean.class)
			return Boolean.valueOf(arg);
		if (type == int[].class) {
			String[] parts = arg.split(",");
			int[] ints = new int[parts.length];
			for (int k = 0; k < parts.length; k++)
				ints[k] = Integer.decode(parts[k].trim());
			return ints;
		}
		if (type == Object.class) {
			if (arg.startsWith("bytes:"))
				return unescape(arg.substring(6)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			if (arg.startsWith("buffer:"))
				return new byte[Integer.parseInt(arg.substring(7))];
			if (arg.startsWith("int:"))
				return Integer.decode(arg.substring(4));
			if (arg.startsWith("sb:"))
				return new StringBuffer(unescape(arg.substring(3)));
			if (arg.startsWith("bool:"))
				return Boolean.valueOf(arg.substring(5));
			if (arg.equals("fiscalinfo:"))
				return new FiscalPrinterInformation();
			if (arg.startsWith("bitmap:")) {
				String[] p = arg.substring(7).split(",");
				return new com.ibm.jpos.services.ibmprinter.DirectIOBitmapInfo(Integer.decode(p[0]), p[1],
						Integer.decode(p[2]), Integer.decode(p[3]));
			}
		}
		return unescape(arg);
	}

	private static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c != '\\' || k + 1 == s.length()) {
				out.append(c);
				continue;
			}
			char n = s.charAt(++k);
			switch (n) {
			case 'n': out.append('\n'); break;
			case 'r': out.append('\r'); break;
			case 't': out.append('\t'); break;
			case 'e': out.append('\u001b'); break;
			case 'x': out.append((char) Integer.parseInt(s.substring(k + 1, k + 3), 16)); k += 2; break;
			default: out.append(n);
			}
		}
		return out.toString();
	}

	private static String show(Object value) {
		if (value instanceof byte[]) {
			StringBuilder hex = new StringBuilder("[");
			for (byte b : (byte[]) value)
				hex.append(String.format("%02X", b & 0xFF));
			return hex.append("]").toString();
		}
		if (value instanceof FiscalPrinterInformation) {
			FiscalPrinterInformation info = (FiscalPrinterInformation) value;
			return "[country=" + info.getFiscalCountry() + " version=" + info.getFiscalVersion()
					+ " powerInterrupted=" + info.getFiscalPowerInterrupted() + "]";
		}
		if (value != null && value.getClass().isArray()) {
			StringBuilder list = new StringBuilder("[");
			for (int k = 0; k < Array.getLength(value); k++)
				list.append(k == 0 ? "" : ",").append(Array.get(value, k));
			return list.append("]").toString();
		}
		return String.valueOf(value);
	}

	public void fireDataEvent(DataEvent e) {
		System.out.println("DataEvent status=" + e.getStatus());
	}

	public void fireDirectIOEvent(DirectIOEvent e) {
		System.out.println("DirectIOEvent number=" + e.getEventNumber() + " data=" + e.getData() + " object=" + show(e.getObject()));
	}

	public void fireErrorEvent(ErrorEvent e) {
		String answer = System.getProperty("errorResponse");
		if ("retry".equals(answer))
			e.setErrorResponse(JposConst.JPOS_ER_RETRY);
		else if ("clear".equals(answer))
			e.setErrorResponse(JposConst.JPOS_ER_CLEAR);
		else if ("continueinput".equals(answer))
			e.setErrorResponse(JposConst.JPOS_ER_CONTINUEINPUT);
		System.out.println("ErrorEvent code=" + e.getErrorCode() + " extended=" + e.getErrorCodeExtended()
				+ " locus=" + e.getErrorLocus() + " response=" + e.getErrorResponse());
	}

	public void fireOutputCompleteEvent(OutputCompleteEvent e) {
		System.out.println("OutputCompleteEvent id=" + e.getOutputID());
	}

	public void fireStatusUpdateEvent(StatusUpdateEvent e) {
		System.out.println("StatusUpdateEvent status=" + e.getStatus());
	}

	public BaseControl getEventSource() {
		return source;
	}
}
