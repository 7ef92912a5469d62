// Stand-in for the JieLi stream SDK's common constants interface (not served by any registry
// here). The app implements it but reads none of its members, so it is empty.
package com.jieli.lib.stream.util;

public interface ICommon {
}
