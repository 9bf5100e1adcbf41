// Stand-in for the host platform API: the module bits a module's information can name.
package enode.common.generic;

public enum ModuleBitEnum {
    BIT_61850_CLIENT,
    BIT_61850_SERVER
}
