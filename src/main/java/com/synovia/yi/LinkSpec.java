/*
 * Plain holder that pairs a URL with the start and end offsets of its text.
 */
package com.synovia.yi;

class LinkSpec {

    String url;

      int start;

      int end;
}
