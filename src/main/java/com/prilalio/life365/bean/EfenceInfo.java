/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.prilalio.life365.bean;

public class EfenceInfo {
    //安全区域已更新
}
