// Stand-in for the JieLi RCSP SDK (not served): a command with its opcode, name and parameter.
package com.jieli.jl_bt_rcsp.data.model.base;

public class CommandWithParamAndResponse<P, R extends CommonResponse> {
    private final int opCode;
    private final String name;
    private final P param;

    public CommandWithParamAndResponse(int opCode, String name, P param) {
        this.opCode = opCode;
        this.name = name;
        this.param = param;
    }
}
