// Stand-in for the Umeng update SDK's UpdateResponse: the found update; this stand-in never finds one.
package com.umeng.update;

public class UpdateResponse {
}
