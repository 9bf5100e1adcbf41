// Stand-in for the host platform API: the extra menus a module adds to the host (none here).
package enode.common.interfac;

public class ENodeModuleMenus {
}
