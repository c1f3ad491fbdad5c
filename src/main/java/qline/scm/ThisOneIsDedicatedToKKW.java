/*
 * Package-private subclass of TestObject that adds no members.
 */
package qline.scm;

import qline.basics.TestObject;

class ThisOneIsDedicatedToKKW extends TestObject {
}
