// Stands in for the operator console of the BayManager EMS: looks up, in the naming service of the
// BayManager stand-in (BayManager.java), an SPSI agent, a resource adaptor deployment agent, a service
// management (EMS deployment mode) or a subsystem's EMS agent and calls one operation on it.
//
// usage: BayManagerCommand <naming host> <naming port> <target> <operation> [argument ...]
//        BayManagerCommand <naming host> <naming port> list
// target: spsi (BayProcessor.BpSlee.SPSIAgent), ra (BayProcessor.BpSlee.ResourceAdaptorDeploymentAgent),
//         svc (ServiceMgmtModule.ServiceMgmt), agent (RSIEms.Agent); the first bound object of that type is
//         used. The operation is an IDL operation of the target; arguments:
//         numbers, true/false, strings, lists as a,b,c, tables as a,b;c,d, name-value lists as oid=value,...
//         and enum labels by name. Prints the result, or the Reject (exit status 1).
//         <target>@<name> takes the object bound as or under that name, e.g. spsi@SLEE_102 (of a second SLEE)
//         or agent@BayManager/Agent/101.
package baymanager;

import ImMediateTypes.NameValueType;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

public class BayManagerCommand {

	private static final String[][] TARGETS = { { "spsi", "BayProcessor.BpSlee.SPSIAgent" },
			{ "ra", "BayProcessor.BpSlee.ResourceAdaptorDeploymentAgent" },
			{ "svc", "ServiceMgmtModule.ServiceMgmt" }, { "agent", "RSIEms.Agent" } };

	private static ORB orb;
	private static String within = "";

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("usage: BayManagerCommand <naming host> <naming port> "
					+ "<spsi|ra|svc|agent> <operation> [argument ...] | list");
			System.exit(2);
		}
		orb = ORB.init(new String[] { "-ORBInitRef",
				"NameService=corbaloc::" + args[0] + ":" + args[1] + "/NameService" }, null);
		int status;
		try {
			status = run(args);
		} finally {
			orb.destroy();
		}
		System.exit(status);
	}

	private static int run(String[] args) throws Exception {
		NamingContext root = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));
		if (args[2].equals("list")) {
			find(root, "", null);
			return 0;
		}
		String type = null;
		if (args[2].contains("@")) {
			within = args[2].substring(args[2].indexOf('@') + 1) + "/";
			args[2] = args[2].substring(0, args[2].indexOf('@'));
		}
		for (String[] t : TARGETS) {
			if (t[0].equals(args[2])) type = t[1];
		}
		if (type == null) throw new IllegalArgumentException("unknown target " + args[2]);
		String id = (String) Class.forName(type + "Helper").getMethod("id").invoke(null);
		org.omg.CORBA.Object obj = find(root, "", id);
		if (obj == null) {
			System.out.println("No " + type + " is bound");
			return 2;
		}
		Object target = Class.forName(type + "Helper").getMethod("narrow", org.omg.CORBA.Object.class).invoke(null, obj);
		String operation = args[3];
		int argc = args.length - 4;
		for (Method m : Class.forName(type + "Operations").getMethods()) {
			if (!m.getName().equals(operation) || m.getParameterCount() != argc) continue;
			Object[] values = new Object[argc];
			for (int i = 0; i < argc; i++) {
				values[i] = convert(m.getParameterTypes()[i], args[4 + i]);
			}
			try {
				Object result = m.invoke(target, values);
				System.out.println((result == null) ? "OK" : show(result));
				return 0;
			} catch (InvocationTargetException e) {
				if (!(e.getCause() instanceof UserException)) throw e;
				System.out.println("Reject errorCode=" + e.getCause().getClass().getField("errorCode").get(e.getCause())
						+ " (" + e.getCause().getClass().getName() + ")");
				return 1;
			}
		}
		throw new IllegalArgumentException(type + " has no operation " + operation + " with " + argc + " arguments");
	}

	/**
	 * Walks the naming tree: returns the first object that is an 'id', or prints every binding when id is null.
	 */
	private static org.omg.CORBA.Object find(NamingContext nc, String prefix, String id) throws Exception {
		BindingListHolder list = new BindingListHolder();
		nc.list(1000, list, new BindingIteratorHolder());
		for (Binding b : list.value) {
			String name = prefix + b.binding_name[0].id;
			org.omg.CORBA.Object obj = nc.resolve(b.binding_name);
			if (b.binding_type == BindingType.ncontext) {
				if (id == null) System.out.println(name + "/");
				org.omg.CORBA.Object found = find(NamingContextHelper.narrow(obj), name + "/", id);
				if (found != null) return found;
			} else if (id == null) {
				System.out.println(name);
			} else {
				try {
					if ((name + "/").startsWith(within) && obj._is_a(id)) return obj;
				} catch (org.omg.CORBA.SystemException e) {
					// a reference left by a subsystem that is gone
				}
			}
		}
		return null;
	}

	private static Object convert(Class<?> type, String arg) throws Exception {
		if (type == int.class) return Integer.valueOf(arg);
		if (type == boolean.class) return Boolean.valueOf(arg);
		if (type == String.class) return arg;
		if (type == String[].class) return arg.isEmpty() ? new String[0] : arg.split(",");
		if (type == String[][].class) {
			String[] rows = arg.split(";");
			String[][] table = new String[rows.length][];
			for (int i = 0; i < rows.length; i++) {
				table[i] = rows[i].split(",");
			}
			return table;
		}
		if (type == NameValueType[].class) {
			String[] items = arg.split(",");
			NameValueType[] list = new NameValueType[items.length];
			for (int i = 0; i < items.length; i++) {
				String[] nv = items[i].split("=", 2);
				Any value = orb.create_any();
				value.insert_string(nv[1]);
				list[i] = new NameValueType(nv[0], value);
			}
			return list;
		}
		return type.getField(arg).get(null);
	}

	/** Text of a result: IDL enums by label, structs as {field=value, ...}. */
	private static String show(Object o) throws Exception {
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
		if (o instanceof Any) return ((Any) o).extract_string();
		if (o.getClass().isArray()) {
			StringBuilder text = new StringBuilder("[");
			for (int i = 0; i < java.lang.reflect.Array.getLength(o); i++) {
				text.append((i == 0) ? "" : ", ").append(show(java.lang.reflect.Array.get(o, i)));
			}
			return text.append("]").toString();
		}
		StringBuilder text = new StringBuilder();
		for (Field f : o.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				text.append((text.length() == 0) ? "{" : ", ").append(f.getName()).append('=').append(show(f.get(o)));
			}
		}
		return (text.length() == 0) ? BayManager.name(o) : text.append('}').toString();
	}
}
