package com.dc.angry.api.gateway;
