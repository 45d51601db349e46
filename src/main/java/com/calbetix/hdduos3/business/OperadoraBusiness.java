/*
 * Passes operator lookups straight to OperadoraService, including any WebException, with no
 * caching; each instance creates its own service.
 */
package com.calbetix.hdduos3.business;

import com.calbetix.hdduos3.entities.Operadora;
import com.calbetix.hdduos3.exception.WebException;
import com.calbetix.hdduos3.service.OperadoraService;

import java.util.List;

public class OperadoraBusiness {

    private OperadoraService service;

    public OperadoraBusiness() {
        service = new OperadoraService();
    }

    public List<Operadora> getOperadoras() throws WebException {
        return service.getOperadoras();
    }
}
