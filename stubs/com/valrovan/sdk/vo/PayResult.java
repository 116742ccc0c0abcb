// Stand-in for the ValroVan game SDK (a sign-in and billing service): the result of a charge that
// succeeded. MainActivity reads none of its members.
package com.valrovan.sdk.vo;

public class PayResult {
}
