package com.veltavo.tve.pagination

/** The paging state of one component's items. */
class Pagination
