/*
 * Read-only bank code and name pair; no code here assigns either field.
 */
package com.miralio.project.girlchat.bean;

public class Bank {
  private String bankCode;
  private String bankName;

  public String getBankCode() {
    return bankCode;
  }

  public String getBankName() {
    return bankName;
  }
}
