// Stand-in for the Huawei HMS SDK's TokenResult: the answer to a token request (on a Huawei phone
// the token itself comes later to the push receiver; there is none on this host).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
