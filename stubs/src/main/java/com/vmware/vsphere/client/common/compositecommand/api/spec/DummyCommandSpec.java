// Stand-in for the platform's shared libraries: spec of a command that does nothing.
package com.vmware.vsphere.client.common.compositecommand.api.spec;

public class DummyCommandSpec extends BaseCommandSpec {
}
