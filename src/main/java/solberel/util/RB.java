package solberel.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/*************************************************************************
 * Message lookup. Each package keeps its texts in one bundle,
 * <package path>/resources.properties, chosen by the package of the
 * class (or of the object's class) that is passed in. A missing bundle
 * or key throws java.util.MissingResourceException.
 *************************************************************************/

public final class RB {

  private static final Map<String, ResourceBundle> bundles = new ConcurrentHashMap<>();

  private RB() {
  }

  public static String getString(Object ctx, String key) {
    return bundle(ctx).getString(key);
  }

  public static String getString(Object ctx, String key, Object a0) {
    return getString(ctx, key, new Object[] { a0 });
  }

  public static String getString(Object ctx, String key, Object a0, Object a1) {
    return getString(ctx, key, new Object[] { a0, a1 });
  }

  public static String getString(Object ctx, String key, Object a0, Object a1, Object a2) {
    return getString(ctx, key, new Object[] { a0, a1, a2 });
  }

  public static String getString(Object ctx, String key, Object[] args) {
    String text = getString(ctx, key);
    if (args == null) {
      return text;
    }
    return MessageFormat.format(text, args);
  }

  private static ResourceBundle bundle(Object ctx) {
    Class<?> cls = (ctx instanceof Class) ? (Class<?>) ctx : ctx.getClass();
    String pkg = cls.getPackage().getName();
    ClassLoader loader = cls.getClassLoader();
    return bundles.computeIfAbsent(pkg, p -> ResourceBundle.getBundle(p + ".resources", Locale.getDefault(), loader));
  }
}
