package com.bridetra.metering.izar.module.internal.utils.resources;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.IConfigParam;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Singleton holding the current locale, the detected locale jars and a per-locale cache of loaded
 * properties. INSTANCE is declared after defaultLocale, so locale starts as Locale.UK rather than
 * null.
 */
public final class LocalizedTexts {
  private static final Logger log = LoggerFactory.getLogger(LocalizedTexts.class);

  /// The constant for the default charset used.
  private static final Charset charset = StandardCharsets.UTF_8;

  /// The constant for the default locale.
  private static Locale defaultLocale = Locale.UK;

  /// The constant for the base path to access to config params.
  private static String iParameterBasePath = "/izar/library/config/iparameter";

  /// The constant for the base path to access to config param groups.
  private static String configBasePath = "/izar/library/config/";

  /** The constant Singleton instance. */
  public static final LocalizedTexts INSTANCE = new LocalizedTexts();

  /** The current locale used. */
  private Locale locale = defaultLocale;

  /** The current locale as a string. */
  private String localeName = this.locale.toString();

  /** The cache for resource content. */
  private final Map<Locale, Map<String, Properties>> propertiesCache = new HashMap<>();

  /** The locale jars files. */
  private final Map<Locale, File> localeJarFiles = new HashMap<>();

  /**
   * Instantiates a new Localized texts with the default locale.
   */
  private LocalizedTexts() {
  }

  /**
   * Scans the "i18n" subdirectory of the specified directory to detect supported locales. Also creates that
   * subdirectory if it does not exist.
   *
   * @param i18nDir The Target Directory.
   */
  private void scanLocaleJars(final File i18nDir) {

    final File i18n = new File(i18nDir, "i18n");
    if (i18n.mkdirs()) {
      log.info("Creating {}", i18n.getAbsolutePath());
    }

    // Search for locales jar files
    final File[] filesArray = i18n.listFiles();

    // listFiles returns null when the path is not a readable directory. In that case no locales
    // are added.
    if (filesArray != null) {
      for (final File file : filesArray) {
        // Extract the locale.
        final String fileName = file.getName();
        // For example, "izar-lang_de_DE.jar" yields "de_DE". The locale is registered only if the
        // JVM reports it as available; other names are skipped.
        if (file.isFile() && fileName.matches("izar-lang_[a-zA-Z0-9-_]+.jar")) {
          final String localeName = StringUtils.substringBetween(fileName, "izar-lang_", ".jar");
          log.info("Add locale : {}", localeName);

          // Create a locale.
          final Locale locale = LocaleUtils.toLocale(localeName);
          if (LocaleUtils.isAvailableLocale(locale)) {
            this.localeJarFiles.put(locale, file);
          }
        }
      }
    }
  }

  /**
   * Clear the content cache.
   */
  private void clearCache() {
    this.propertiesCache.clear();
  }

  /**
   * Gets available locales.
   *
   * @return The set of locales available.
   */
  private Set<Locale> getAvailableLocales() {
    return Collections.unmodifiableSet(this.localeJarFiles.keySet());
  }

  /**
   * Sets the current locale to use in dictionaries.
   *
   * @param locale The new Locale.
   */
  private void setLocale(final Locale locale) {
    // A null locale is ignored. The cache needs no clearing because it is bucketed by locale.
    if (locale != null) {
      final String localeString = StringUtils.trimToEmpty(locale.toString());
      if (!localeString.equals(this.localeName)) {
        this.locale = locale;
        this.localeName = localeString;
      }
    }
  }

  /**
   * Loads the properties of the given enum class.
   */
  private <T extends Enum<T>> Properties loadEnumProperties(final Class<T> enumClass) {
    // The resource name is the enum's binary class name as a path. For example, com.x.Color
    // resolves "/com/x/Color.properties", and a nested enum keeps its '$'.
    return loadPropertiesCached(this.locale, "/" + enumClass.getName().replace('.', '/'), charset);
  }

  /**
   * Load properties with specified charset.
   */
  private Properties loadPropertiesWithCharset(final String name, final Charset cs) {
    final Properties properties;
    if (StringUtils.isEmpty(name)) {
      properties = new Properties();
    } else if (name.charAt(0) == '/') {
      properties = loadPropertiesCached(this.locale, name, cs);
    } else {
      // A dotted name without a leading '/' becomes a path. For example, "com.x.Texts" becomes
      // "/com/x/Texts".
      properties = loadPropertiesCached(this.locale, "/" + name.replace('.', '/'), cs);
    }
    return properties;
  }

  /**
   * Load properties with default charset.
   */
  private Properties loadProperties(final String name) {
    final Properties properties;
    if (StringUtils.isEmpty(name)) {
      properties = new Properties();
    } else if (name.charAt(0) == '/') {
      properties = loadPropertiesCached(this.locale, name, charset);
    } else {
      properties = loadPropertiesCached(this.locale, "/" + name.replace('.', '/'), charset);
    }
    return properties;
  }

  /**
   * Creates a resource bundle wrapping the properties of the given enum class.
   */
  private <T extends Enum<T>> ResourceBundle getEnumBundle(final Class<T> enumClass) {
    final Properties properties = loadPropertiesCached(this.locale, "/" + enumClass.getName().replace('.', '/'), charset);
    return new PropertiesBundle(properties);
  }

  /**
   * Localize config param.
   */
  private String localizeConfigParam(final IConfigParam configParam) {

    final CharSequence configParamName = configParam.getGroupName() + "." + configParam.getName();

    final String translation = getPropertyText(iParameterBasePath, configParamName.toString());
    return StringUtils.defaultIfEmpty(translation, configParamName.toString());
  }

  /**
   * Localize config param for a specific group.
   */
  private String localizeConfigParamForGroup(final IConfigParam configParam, final String groupName) {

    final CharSequence configParamName = configParam.getGroupName() + "." + configParam.getName();

    // For example, group "Radio" reads "/izar/library/config/radio/iparameter_Radio". groupName
    // must not be null.
    final String translation = getPropertyTextForLocale(this.locale, configBasePath + groupName.toLowerCase() + "/iparameter_"
      + groupName, configParamName.toString());
    final String translationFinal = StringUtils.defaultIfEmpty(translation, configParamName.toString());
    // lookupProperty returns the key itself when no translation exists. Equality with "group.name"
    // therefore means the group file had no entry, so the general iparameter file is tried.
    if (translationFinal.equals(configParamName.toString())) {
      final CharSequence configParamNameDefault = configParam.getGroupName() + "." + configParam.getName();
      final String defaultToTranslate = getPropertyText(iParameterBasePath, configParamNameDefault.toString());
      return StringUtils.defaultIfEmpty(defaultToTranslate, configParamNameDefault.toString());
    }

    return translationFinal;
  }

  /**
   * Localize config param for specific locale and a specific group.
   */
  private String localizeConfigParamInLocale(final Locale configlocale, final IConfigParam configParam, final String groupName) {
    final CharSequence configParamName = configParam.getGroupName() + "." + configParam.getName();

    final String translation = getPropertyTextForLocale(configlocale, configBasePath + groupName.toLowerCase() + "/iparameter_"
      + groupName, configParamName.toString());
    final String translationFinal = StringUtils.defaultIfEmpty(translation, configParamName.toString());
    // Same fallback as in localizeConfigParamForGroup. The general iparameter file is read in the
    // current locale, not in configlocale.
    if (translationFinal.equals(configParamName.toString())) {
      final CharSequence configParamNameDefault = configParam.getGroupName() + "." + configParam.getName();
      final String defaultToTranslate = getPropertyText(iParameterBasePath, configParamNameDefault.toString());
      return StringUtils.defaultIfEmpty(defaultToTranslate, configParamNameDefault.toString());
    }

    return translationFinal;
  }

  /**
   * @param enumObj The enum Object.
   * @param localeParm The locale translation parameter.
   * @return The translated enum in the given locale.
   */
  private String translateEnumInLocale(final Enum<? extends Enum<?>> enumObj, final Locale localeParm) {
    final Properties properties = loadPropertiesCached(localeParm, "/" + enumObj.getClass().getName().replace('.', '/'), charset);
    return getPropertyValue(properties, enumObj.name());
  }

  /**
   * Translation using language dictionary.
   */
  public final String translateEnum(final Enum<? extends Enum<?>> enumObj) {
    final Properties properties = loadPropertiesCached(this.locale, "/" + enumObj.getClass().getName().replace('.', '/'), charset);
    return getPropertyValue(properties, enumObj.name());
  }

  /**
   * Looks for a message within a properties file, it will return the key itself if no real message is found.
   *
   * @param properties The localized Properties.
   * @param key The message key.
   * @return The error message or key if none found.
   */
  private static String getPropertyValue(final Properties properties, final String key) {
    final String message = properties.getProperty(key);
    if (StringUtils.isEmpty(message)) {
      return key;
    }
    // Trim spaces and special LF char
    return message.trim().replaceAll("\\\\n *", "\n");
  }

  /**
   * Formatting pattern from dictionary and injecting message parameters.
   */
  private String formatEnum(final Enum<? extends Enum<?>> enumObj, final String... parameters) {
    final String fmt = translateEnum(enumObj);
    return formatPattern(fmt, parameters);
  }

  /**
   * Simple method to format message using parameters replacement.
   */
  private String formatBundleString(final ResourceBundle bundle, final String key, final String... parameters) {
    // getString throws MissingResourceException for an absent key, since PropertiesBundle has no
    // parent.
    final String fmt = bundle.getString(key);
    return formatPattern(fmt, parameters);
  }

  /**
   * Simple method to format message using parameters replacement.
   */
  private static String formatPattern(final String format, final String... parameters) {
    String fmt = format;
    int index = 0;
    // Replaces "{0}", "{1}", ... literally, with no MessageFormat quoting. For example, "Set {0}
    // of {1}" with ("3","5") gives "Set 3 of 5". Placeholders beyond the parameter count stay as
    // written. A parameter containing "{n}" for a later index is substituted again.
    for (final String parameter : parameters) {
      fmt = StringUtils.replace(fmt, "{" + Integer.toString(index) + '}', parameter);
      ++index;
    }
    return fmt;
  }

  /**
   * Returns property value, or the key itself in case of no match; an empty string for an empty key.
   */
  private String lookupProperty(final Locale loc, final String name, final Charset cs, final String key) {
    final String value;
    if (StringUtils.isNotEmpty(key)) {

      final Properties properties = loadPropertiesCached(loc, name, cs);

      final String translation = properties.getProperty(key);
      // Only a missing key falls back to the key. A key present with an empty value returns "",
      // which is why callers apply defaultIfEmpty.
      value = StringUtils.defaultString(StringUtils.trim(translation), key);
    } else {
      value = "";
    }
    return value;
  }

  /**
   * Gets property text.
   *
   * @param name The name of the Resource to lookup.
   * @param key The key of the property to lookup.
   * @return The property value.
   */
  public final String getPropertyText(final String name, final String key) {
    return lookupProperty(this.locale, name, charset, key);
  }

  /**
   * Gets property text.
   *
   * @param locale The parameter locale.
   * @param name The name of the Resource to lookup.
   * @param key The key of the property to lookup.
   * @return The property value.
   */
  public final String getPropertyTextForLocale(final Locale locale, final String name, final String key) {
    return lookupProperty(locale, name, charset, key);
  }

  /**
   * Returns property key matching value, empty string if nothing found.
   */
  private String findKeyByValue(final String name, final String value) {
    String foundKey = "";
    if (StringUtils.isNotEmpty(value)) {
      final Properties properties = loadPropertiesCached(this.locale, name, charset);

      // stringPropertyNames has no defined order. If several keys share the value, which one is
      // returned is unspecified. An empty value returns "".
      for (final Object key : properties.stringPropertyNames()) {
        final String k = (String)key;
        if (value.equals(properties.getProperty(k))) {
          foundKey = k;
          break;
        }
      }
    }
    return foundKey;
  }

  /**
   * @param name The HTML Page name.
   * @return The URL to the HTML help page matching current locale. If not found use default locale.
   */
  private URL getHelpPageUrl(final String name) {
    final String localeSensitiveName = "/html/" + name + '_';
    // For example, name "setup" with locale de resolves "/html/setup_de.html", then
    // "/html/setup_en.html". It returns null if neither exists.
    final URL url = getClass().getResource(localeSensitiveName + this.locale.getLanguage() + ".html");
    return url == null ? getClass().getResource(localeSensitiveName + defaultLocale.getLanguage() + ".html") : url;
  }

  /**
   * @param name The HTML Page name.
   * @return The Content of the HTML help page matching current locale. If not found use default locale.
   */
  private String readHelpPage(final String name) throws IOException {
    final String localeSensitiveName = "/html/" + name + '_';
    try (InputStream is = getClass().getResourceAsStream(localeSensitiveName + this.locale.getLanguage() + ".html")) {
      if (is == null) {
        try (InputStream defaultIs = getClass().getResourceAsStream(localeSensitiveName + defaultLocale.getLanguage() + ".html")) {
          return defaultIs == null ? "" : readStream(defaultIs);
        }
      }
      return readStream(is);
    }
  }

  /**
   * Loads property file with caching.
   */
  private Properties loadPropertiesCached(final Locale loc, final String name, final Charset cs) {
    // Initialize cache bucket for locale
    Map<String, Properties> localeCache = this.propertiesCache.get(loc);
    // The cache is keyed by locale and name only, not charset. A name first loaded with one
    // charset is returned from the cache for any later charset.
    if (localeCache == null) {
      localeCache = new HashMap<>();
      this.propertiesCache.put(loc, localeCache);
    }

    // Lookup cached value for specified name
    Properties properties = localeCache.get(name);
    if (properties == null) {

      // Cache miss, so need to reload
      properties = new Properties();

      // Load presets
      log.info("Loading {} for locale {}", name, loc);

      // Class.getResourceAsStream treats the leading '/' as an absolute classpath path. A missing
      // or unreadable file still leaves an empty Properties that is cached, so the file is not
      // retried until clearCache.
      try (InputStream p = getClass().getResourceAsStream(name + ".properties")) {
        loadPropertiesStream(properties, p, cs);
      } catch (IOException e) {
        log.warn("Error while loading resource {}", name, e);
      }

      // Load locale-specific translations, if they exist
      loadLocalizedOverrides(Thread.currentThread().getContextClassLoader(), properties, loc, name, cs);

      // Overrides are applied in a fixed order: the base file, then the context class loader's
      // language file, then its language_country file, then the locale jar's. Each Properties.load
      // overwrites keys loaded before it, so the most specific source present wins.
      final File jarFile = this.localeJarFiles.get(loc);
      if (jarFile != null) {
        // The loader is closed as soon as the overrides are read. The values are already copied
        // into properties.
        try (URLClassLoader cl = new URLClassLoader(new URL[] { jarFile.toURI().toURL() })) {
          loadLocalizedOverrides(cl, properties, loc, name, cs);
        } catch (IOException ex) {
          log.error(ex.getMessage(), ex);
        }
      }

      // Fill the cache
      localeCache.put(name, properties);
    }
    return properties;
  }

  /**
   * Loads locale-specific translations.
   */
  private void loadLocalizedOverrides(final ClassLoader cl, final Properties properties, final Locale loc, final String name, final Charset cs) {

    // Load locality-specific overrides (language and country-specific resources)
    final String baseName = name.charAt(0) == '/' ? name.substring(1) : name;

    // ClassLoader resources take no leading '/', hence baseName. A locale without a country also
    // triggers a lookup of "name_en_.properties".
    try (InputStream p = cl.getResourceAsStream(baseName + '_' + loc.getLanguage() + ".properties")) {
      loadPropertiesStream(properties, p, cs);
    } catch (IOException e) {
      log.warn("Error while loading resource", e);
    }

    try (InputStream p = cl.getResourceAsStream(baseName + '_' + loc.getLanguage() + '_' + loc.getCountry() + ".properties")) {
      loadPropertiesStream(properties, p, cs);
    } catch (IOException e) {
      log.warn("Error while loading resource", e);
    }

  }

  /**
   * Loads the properties from the given input stream, decoded with the given charset.
   */
  private static void loadPropertiesStream(final Properties properties, final InputStream p, final Charset cs) {
    if (p != null) {
      try (Reader r = new InputStreamReader(p, cs)) {
        properties.load(r);
      } catch (IOException e) {
        log.error(e.getMessage(), e);
      }
    }
  }

  private static String readStream(final InputStream pIs) {
    StringBuilder result = new StringBuilder();

    final int bufferSize = 1024 * 1024;
    char[] buffer = new char[bufferSize];

    // Help pages are decoded with the platform default charset, unlike properties, which use
    // UTF-8.
    try (Reader reader = new InputStreamReader(pIs, Charset.defaultCharset())) {
      int len = reader.read(buffer);
      // Reader.read returns -1 at end of stream. On an IOException, whatever was read before the
      // failure is returned.
      while (len > 0) {
        result.append(buffer, 0, len);
        len = reader.read(buffer);
      }
    } catch (IOException ex) {
      // Ignore
    }
    return result.toString();
  }

  public final Locale getLocale() {
    return this.locale;
  }

  private String getLocaleName() {
    return localeName;
  }

  public static final class PropertiesBundle extends ResourceBundle {

    public PropertiesBundle(final Properties props) {
      this.properties = props;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Enumeration<String> getKeys() {
      // Assumes every key in the Properties is a String. A non-String key would fail when the
      // enumeration is consumed.
      return (Enumeration<String>)(Enumeration<?>)properties.keys();
    }

    @Override
    protected final Object handleGetObject(final String key) {
      // Returns null for an absent key, which ResourceBundle turns into MissingResourceException.
      return properties.getProperty(key);
    }

    private final Properties properties;
  }

}
