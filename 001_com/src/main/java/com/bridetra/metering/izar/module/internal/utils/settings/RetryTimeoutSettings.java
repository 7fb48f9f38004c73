/*
 * Holds retry counts and timeouts as boxed Long values, each starting from a default constant,
 * plus an action-list string. Public final getters and setters expose most values; the wakeup try
 * count and the open action list have only private accessors. Each value also has a matching key
 * string constant.
 */
package com.bridetra.metering.izar.module.internal.utils.settings;

public final class RetryTimeoutSettings implements com.bridetra.metering.izar.module.internal.utils.settings.LegacySettings {
   /**
    * Key strings spelled like the field they belong to, one per setting.
    */
   private static String retriesKey = "retries";
   private static String triesWakeupKey = "triesWakeup";
   private static String retriesWakeUpKey = "retriesWakeUp";
   private static String retriesReOpenKey = "retriesReOpen";
   private static String timeoutNoAnswerKey = "timeoutNoAnswer";
   private static String timeoutNoDataFollowsKey = "timeoutNoDataFollows";
   private static String timeoutAfterTelegramKey = "timeoutAfterTelegram";
   private static String timeoutWakeUpKey = "timeoutWakeUp";
   private static String timeoutConnectKey = "timeoutConnect";
   private static String openActionListKey = "openActionList";
   /**
    * Shared boxed constants: changing ONE alters all three retry defaults and the wakeup try
    * default, and changing TWO_THOUSAND alters both the no-answer and the wakeup timeout defaults.
    */
   private static final Long ONE = 1L;
   private static final Long TWO_THOUSAND = 2000L;
   public static final Long DEFAULT_RETRIES = ONE;
   /**
    * Kept private, so outside code sees no default for the wakeup try count, unlike the public
    * defaults around it.
    */
   private static Long DEFAULT_TRIES_WAKEUP = ONE;
   public static final Long DEFAULT_RETRIES_WAKEUP = ONE;
   public static final Long DEFAULT_RETRIES_REOPEN = ONE;
   /**
    * The shown code states no unit for the timeout values; they are stored and returned unchanged.
    */
   public static final Long DEFAULT_TIMEOUT_NO_ANSWER = TWO_THOUSAND;
   public static final Long DEFAULT_TIMEOUT_NO_DATA_FOLLOWS = 1000L;
   public static final Long DEFAULT_TIMEOUT_AFTER_TELEGRAM = 500L;
   public static final Long DEFAULT_TIMEOUT_WAKEUP = TWO_THOUSAND;
   public static final Long DEFAULT_TIMEOUT_CONNECT = 20000L;
   private static String EMPTY_TEXT = "";
   /**
    * Each field copies its default when the object is built, so later objects are unaffected by
    * setter calls on earlier ones.
    */
   private Long retries = DEFAULT_RETRIES;
   private Long triesWakeup = DEFAULT_TRIES_WAKEUP;
   private Long retriesWakeUp = DEFAULT_RETRIES_WAKEUP;
   private Long retriesReOpen = DEFAULT_RETRIES_REOPEN;
   private Long timeoutNoAnswer = DEFAULT_TIMEOUT_NO_ANSWER;
   private Long timeoutNoDataFollows = DEFAULT_TIMEOUT_NO_DATA_FOLLOWS;
   private Long timeoutAfterTelegram = DEFAULT_TIMEOUT_AFTER_TELEGRAM;
   private Long timeoutWakeUp = DEFAULT_TIMEOUT_WAKEUP;
   private Long timeoutConnect = DEFAULT_TIMEOUT_CONNECT;
   /**
    * Starts as an empty string rather than null.
    */
   private String openActionList = "";

   /**
    * Fields are boxed, so a getter returns null after a setter stored null, and a caller that
    * unboxes it then gets a NullPointerException.
    */
   public final Long getRetries() {
      return this.retries;
   }

   public final Long getTriesWakeup() {
      return this.triesWakeup;
   }

   public final Long getRetriesWakeUp() {
      return this.retriesWakeUp;
   }

   public final Long getRetriesReOpen() {
      return this.retriesReOpen;
   }

   public final Long getTimeoutNoAnswer() {
      return this.timeoutNoAnswer;
   }

   public final Long getTimeoutNoDataFollows() {
      return this.timeoutNoDataFollows;
   }

   public final Long getTimeoutAfterTelegram() {
      return this.timeoutAfterTelegram;
   }

   public final Long getTimeoutWakeUp() {
      return this.timeoutWakeUp;
   }

   public final Long getTimeoutConnect() {
      return this.timeoutConnect;
   }

   private String getOpenActionList() {
      return this.openActionList;
   }

   /**
    * Setters check nothing: null, zero or negative values are stored as given.
    */
   public final void setRetries(Long retries) {
      this.retries = retries;
   }

   private void setTriesWakeup(Long triesWakeup) {
      this.triesWakeup = triesWakeup;
   }

   public final void setRetriesWakeUp(Long retriesWakeUp) {
      this.retriesWakeUp = retriesWakeUp;
   }

   public final void setRetriesReOpen(Long retriesReOpen) {
      this.retriesReOpen = retriesReOpen;
   }

   public final void setTimeoutNoAnswer(Long timeoutNoAnswer) {
      this.timeoutNoAnswer = timeoutNoAnswer;
   }

   public final void setTimeoutNoDataFollows(Long timeoutNoDataFollows) {
      this.timeoutNoDataFollows = timeoutNoDataFollows;
   }

   public final void setTimeoutAfterTelegram(Long timeoutAfterTelegram) {
      this.timeoutAfterTelegram = timeoutAfterTelegram;
   }

   public final void setTimeoutWakeUp(Long timeoutWakeUp) {
      this.timeoutWakeUp = timeoutWakeUp;
   }

   public final void setTimeoutConnect(Long timeoutConnect) {
      this.timeoutConnect = timeoutConnect;
   }

   private void setOpenActionList(String openActionList) {
      this.openActionList = openActionList;
   }
}
