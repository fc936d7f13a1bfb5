/*
 * Chooses which single message converter RestConnectionSpring adds to its template.
 */
package br.com.mv.mob.fwk.android.net;

public enum TypeMedia {
	JSON, XML, PLAIN
}
