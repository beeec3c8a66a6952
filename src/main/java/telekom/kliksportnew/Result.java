/*
 * Holds one titled table that TryGetResult reads from Title and TableContent.
 */
package telekom.kliksportnew;

public class Result {
	public String title;
	public String content;
}
