package com.obbelix.plateform.utils;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.validation.BindingResult;

public class BindingResultHelper {
    private BindingResultHelper() {

    }

    /**
     * One message per field error, such as "email : must not be blank".
     */
    public static List<String> buildErrorMessage(BindingResult bindingResult) {
        return bindingResult.getFieldErrors().stream()
                .map(error -> error.getField() + " : " + error.getDefaultMessage())
                .collect(Collectors.toList());
    }
}
