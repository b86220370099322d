/*
 * Builds a command with opcode 0xFF that carries a CustomParam, is named by its simple class name,
 * and expects a CustomResponse reply.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.CustomParam;
import com.jieli.jl_bt_rcsp.data.model.response.CustomResponse;

/**
 * 个性化命令
 */
public class CustomCmd extends CommandWithParamAndResponse<CustomParam, CustomResponse> {
    public CustomCmd(CustomParam param) {
        super(0xFF, CustomCmd.class.getSimpleName(), param);
    }

}
