// Stand-in for the web-app runtime's plug-in base class; the runtime is a host program and is not rebuilt here.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
