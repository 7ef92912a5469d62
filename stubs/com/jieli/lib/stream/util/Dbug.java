// Stand-in for the JieLi stream SDK's log switch (not served by any registry here): the same
// members as the app's own com.fh.util.Dbug, so it is that class under the SDK's name.
package com.jieli.lib.stream.util;

public class Dbug extends com.fh.util.Dbug {
}
