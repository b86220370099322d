// Stand-in for the JieLi RCSP SDK (not served): the parameter type of a custom command.
package com.jieli.jl_bt_rcsp.data.model.parameter;

public class CustomParam {
}
