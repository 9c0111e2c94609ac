// Stand-in for the Globus WSRF bean deserializer, which no registry serves.
package org.globus.wsrf.encoding;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads bean XML: the root element becomes an instance of the class, XML attributes set bean
 * properties (strings, or enums by their value), and a child element sets the property of its
 * name, repeated ones an array.
 */
public class ObjectDeserializer {

	public static Object deserialize(InputSource input, Class type) throws DeserializationException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return read(factory.newDocumentBuilder().parse(input).getDocumentElement(), type);
		} catch (DeserializationException e) {
			throw e;
		} catch (Exception e) {
			throw new DeserializationException("cannot read " + type.getName() + ": " + e.getMessage(), e);
		}
	}

	private static Object read(Element element, Class<?> type) throws Exception {
		Object bean = type.getDeclaredConstructor().newInstance();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
				Method setter = setter(type, a.getLocalName());
				Class<?> p = setter.getParameterTypes()[0];
				// Attribute text is passed only as a String, or as the Java enum constant whose
				// name matches it exactly; the Globus deserializer converts other simple types
				// through Axis type mappings.
				setter.invoke(bean, p.isEnum() ? Enum.valueOf(p.asSubclass(Enum.class), a.getValue()) : a.getValue());
			}
		}
		List<String> done = new ArrayList<String>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || done.contains(n.getLocalName()))
				continue;
			String name = n.getLocalName();
			Method setter = setter(type, name);
			Class<?> p = setter.getParameterTypes()[0];
			if (p.isArray()) {
				List<Object> items = new ArrayList<Object>();
				for (Node m = n; m != null; m = m.getNextSibling()) {
					if (m instanceof Element && name.equals(m.getLocalName()))
						items.add(read((Element) m, p.getComponentType()));
				}
				Object array = Array.newInstance(p.getComponentType(), items.size());
				for (int i = 0; i < items.size(); i++)
					Array.set(array, i, items.get(i));
				setter.invoke(bean, array);
				done.add(name);
			} else {
				setter.invoke(bean, read((Element) n, p));
			}
		}
		return bean;
	}

	private static Method setter(Class<?> type, String property) throws DeserializationException {
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1)
				return m;
		}
		throw new DeserializationException("unknown element or attribute " + property + " in " + type.getName(), null);
	}
}
