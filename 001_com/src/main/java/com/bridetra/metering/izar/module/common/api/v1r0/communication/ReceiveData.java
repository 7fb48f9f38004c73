package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Empfangene Daten einer Nachricht samt Absender und Empfangszeitpunkt
 * 
 */
@ApiBeanMarker
public final class ReceiveData {

  /**
   * senderID and question can change after construction; data and time cannot.
   */
  private int senderID;

  private final byte[] data;

  private final byte[] uncutData;

  /**
   * No constructor sets this; it is null until setQuestion is called.
   */
  private byte[] question;

  private final long time;

  /**
   * Erstellt Objekt
   * 
   * @param senderID
   *          Identifikation des Absenders
   * @param data
   * @param time
   *          Zeitpunkt des Empfangs
   */
  public ReceiveData(final int senderID, final byte[] data, final long time) {
    // uncutData stays null with this constructor.
    this(senderID, data, time, null);
  }

  /**
   * Erstellt Objekt mit der Standard-Identifikation des Absenders (0) und mit der
   * aktuellen Systemzeit als Empfangszeitpunkt
   * 
   * @param data
   */
  public ReceiveData(final byte[] data) {
    this(0, data, System.currentTimeMillis());
  }

  /**
   * @param senderID
   * @param data
   * @param time
   * @param uncutData
   */
  public ReceiveData(final int senderID, final byte[] data, final long time, final byte[] uncutData) {
    super();
    this.senderID = senderID;
    // Copied so later changes to the caller's array do not reach this object; null stays null.
    this.data = data == null ? null : data.clone();
    this.time = time;
    this.uncutData = uncutData;
  }

  /**
   * Erstellt Objekt mit der Standard-Identifikation des Absenders (0) und mit der
   * aktuellen Systemzeit als Empfangszeitpunkt
   * 
   * @param data
   * @param uncutData
   */
  public ReceiveData(final byte[] data, final byte[] uncutData) {
    this(0, data, System.currentTimeMillis(), uncutData);
  }

  /**
   * Erstellt Objekt
   * 
   * @param data
   * @param time
   *          Zeitpunkt des Empfangs
   */
  public ReceiveData(final byte[] data, final long time) {
    this(0, data, time);
  }

  /**
   * @return the data
   */
  public final byte[] getData() {
    // Returns a new copy on each call, so callers cannot alter the stored bytes.
    return data == null ? null : data.clone();
  }

  /**
   * @return the uncutData
   */
  public final byte[] getUncutData() {
    return uncutData == null ? null : uncutData.clone();
  }

  /**
   * @return Zeitpunkt des Empfangs
   */
  public final long getTime() {
    return time;
  }

  /**
   * @return the senderID
   */
  public final int getSenderID() {
    return senderID;
  }

  /**
   * @param senderID
   *          the senderID to set
   */
  public final void setSenderID(int senderID) {
    this.senderID = senderID;
  }

  /**
   * setzt die zugehörige Anfrage
   */
  public final void setQuestion(byte[] question) {
    // Stores a copy; passing null clears the question.
    this.question = question == null ? null : question.clone();
  }

  /**
   * @return die zugehörige Anfrage
   */
  public final byte[] getQuestion() {
    return question == null ? null : question.clone();
  }

}
