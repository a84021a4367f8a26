/*
 * Stand-in for JBoss AS 4's EJB container (JBoss 4 does not run on Java 17), started by stubs/bin/run.sh.
 * It starts JBoss's real JNP naming server on jboss.bind.address:1099, reads the project's
 * META-INF/ejb-jar.xml and binds each bean's home under its ejb-name. A session home makes a new bean
 * on create(); an entity home keeps one instance per primary key, of a subclass of the abstract CMP
 * class whose cmp-field accessors are backed by fields. Remote calls go to the bean's method of the
 * same name and parameter types. No transactions, security or pooling.
 */
package appserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.DuplicateKeyException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.FieldAccessor;
import net.bytebuddy.matcher.ElementMatchers;

import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppServer {

    /** homes and entity objects stay referenced, so that they stay exported */
    private static final List<Remote> exported = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String address = System.getProperty("jboss.bind.address", "127.0.0.1");
        System.setProperty("jboss.bind.address", address);
        System.setProperty("java.rmi.server.hostname", address);

        NamingBeanImpl naming = new NamingBeanImpl();
        naming.start();
        Main jnp = new Main();
        jnp.setNamingInfo(naming);
        jnp.setBindAddress(address);
        jnp.setRmiBindAddress(address);
        jnp.setPort(1099);
        jnp.start();

        InitialContext context = new InitialContext();
        Element ejbJar = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(AppServer.class.getResourceAsStream("/META-INF/ejb-jar.xml")).getDocumentElement();
        for (String kind : new String[] {"session", "entity"}) {
            NodeList beans = ejbJar.getElementsByTagName(kind);
            for (int i = 0; i < beans.getLength(); i++) {
                Element bean = (Element) beans.item(i);
                Class<?> home = Class.forName(text(bean, "home"));
                Class<?> remote = Class.forName(text(bean, "remote"));
                Class<?> beanClass = Class.forName(text(bean, "ejb-class"));
                InvocationHandler handler = kind.equals("session")
                        ? sessionHome(remote, beanClass)
                        : entityHome(remote, cmpClass(beanClass, bean.getElementsByTagName("field-name")));
                context.bind(text(bean, "ejb-name"), export(home, handler, true));
            }
        }
        System.out.println("App server stand-in started on " + address + ":1099");
    }

    private static String text(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** A Proxy of iface that hands each call to handler, exported to RMI; answers its stub. */
    private static Remote export(Class<?> iface, InvocationHandler handler, boolean keep) throws RemoteException {
        Remote object = (Remote) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, handler);
        if (keep) {
            synchronized (exported) {
                exported.add(object);
            }
        }
        return UnicastRemoteObject.exportObject(object, 0);
    }

    /** Calls the bean's method of the same name and parameter types. */
    private static InvocationHandler bean(Object bean) {
        return (proxy, method, args) -> call(bean, method.getName(), method.getParameterTypes(), args);
    }

    private static Object call(Object bean, String name, Class<?>[] types, Object... args) throws Throwable {
        try {
            return bean.getClass().getMethod(name, types).invoke(bean, args);
        } catch (NoSuchMethodException e) {
            throw new RemoteException("not supported by the app server stand-in: " + name);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static InvocationHandler sessionHome(Class<?> remote, Class<?> beanClass) {
        return (proxy, method, args) -> {
            if (!method.getName().equals("create")) {
                throw new RemoteException("not supported by the app server stand-in: " + method.getName());
            }
            Object bean = beanClass.getDeclaredConstructor().newInstance();
            // The session context is null here; a real EJB container passes a SessionContext.
            call(bean, "setSessionContext", new Class<?>[] {javax.ejb.SessionContext.class}, (Object) null);
            call(bean, "ejbCreate", new Class<?>[0]);
            // a session object is held by its clients' references (RMI's distributed GC)
            return export(remote, bean(bean), false);
        };
    }

    private static InvocationHandler entityHome(Class<?> remote, Class<?> cmpClass) {
        // Entities live only in this map and are lost when the process ends, whereas a CMP
        // container keeps them in its database.
        Map<Object, Remote> instances = new HashMap<>();
        return (proxy, method, args) -> {
            synchronized (instances) {
                Object key = args[0];
                if (method.getName().equals("findByPrimaryKey")) {
                    if (!instances.containsKey(key)) {
                        throw new ObjectNotFoundException("no entity with primary key " + key);
                    }
                    return instances.get(key);
                }
                if (!method.getName().equals("create")) {
                    throw new RemoteException("not supported by the app server stand-in: " + method.getName());
                }
                if (instances.containsKey(key)) {
                    throw new DuplicateKeyException("an entity with primary key " + key + " exists");
                }
                Object bean = cmpClass.getDeclaredConstructor().newInstance();
                // The entity context is null here, unlike a real container; ejbLoad, ejbStore and
                // passivation are never called.
                call(bean, "setEntityContext", new Class<?>[] {javax.ejb.EntityContext.class}, (Object) null);
                call(bean, "ejbCreate", new Class<?>[] {key.getClass()}, key);
                call(bean, "ejbPostCreate", new Class<?>[] {key.getClass()}, key);
                Remote stub = export(remote, bean(bean), true);
                instances.put(key, stub);
                return stub;
            }
        };
    }

    /** A subclass of the abstract CMP bean class, each cmp-field's getter and setter backed by a field. */
    private static Class<?> cmpClass(Class<?> beanClass, NodeList fields) throws NoSuchMethodException {
        DynamicType.Builder<?> builder = new ByteBuddy().subclass(beanClass);
        for (int i = 0; i < fields.getLength(); i++) {
            String field = fields.item(i).getTextContent().trim();
            String property = Character.toUpperCase(field.charAt(0)) + field.substring(1);
            builder = builder.defineField(field, beanClass.getMethod("get" + property).getReturnType(), Visibility.PRIVATE)
                    .method(ElementMatchers.named("get" + property).or(ElementMatchers.named("set" + property)))
                    .intercept(FieldAccessor.ofField(field));
        }
        return builder.make().load(beanClass.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER).getLoaded();
    }
}
