/*
 * Binds ResponseItems to ProductProfile as the result type of getProductsProfile.
 */
package com.bririno.janus.services.congressticket.response

import com.bririno.janus.services.ResponseItems

class ProductsResponse: ResponseItems<ProductProfile>()
